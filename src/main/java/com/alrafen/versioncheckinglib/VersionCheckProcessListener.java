package com.alrafen.versioncheckinglib;

/**
 * Callback for runUpdateProcess. Accepting an update does not call onComplete.
 */
public interface VersionCheckProcessListener {

    /**
     * This callback is called when the process is complete: no update was
     * found, the check failed, the user declined the update, or the user
     * chose not to be shown optional updates again.
     */
    void onComplete();
}
