/*
 * Receives the outcome of an update check: no update, an Update, or an Error.
 */
package com.alrafen.versioncheckinglib.internal;

import com.alrafen.versioncheckinglib.Update;

public interface VersionCheckServiceListener {

    void onNoUpdateFound();
    void onUpdateFound(Update update);
    void onFailed(Error error);

}
