package com.alrafen.versioncheckinglib;

/**
 * Callbacks for VersionCheckManager.checkForUpdate, which shows no dialog.
 */
public interface VersionCheckListener {

    /**
     * This method is called when an update is found
     */
    void onUpdateFound(Update update);

    /**
     * This method is called when the update check fails
     */
    void onFailed(Error error);

    /**
     * This method is called when no update could be found
     */
    void onNoUpdateFound();
}
