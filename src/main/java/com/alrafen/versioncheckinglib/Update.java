/*
 * Holds one update offer from the version check: the version on offer, whether it is forced, where
 * to get it, and a short and a long message. It is filled through setters and implements
 * `Serializable` so a forced update can be written to disk and read back on a later check.
 */
package com.alrafen.versioncheckinglib;

import java.io.Serializable;

/**
 * An update offered by the version check service. A forced update is saved to disk between
 * checks, so the serialVersionUID stays fixed.
 */
public class Update implements Serializable {

    /**
     * A fixed value keeps copies saved earlier readable after compatible changes to the class,
     * instead of failing with `InvalidClassException`.
     */
    private static final long serialVersionUID = 1L;

    private String currentVersion;
    private boolean forcedUpdate;
    private String updateUrl;
    private String message;
    private String verboseMessage;

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public boolean isForcedUpdate() {
        return forcedUpdate;
    }

    public void setForcedUpdate(boolean forcedUpdate) {
        this.forcedUpdate = forcedUpdate;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getVerboseMessage() {
        return verboseMessage;
    }

    public void setVerboseMessage(String verboseMessage) {
        this.verboseMessage = verboseMessage;
    }

    @Override
    public String toString() {
        // Leaves out `verboseMessage` and prints only the shorter fields.
        return "Update{currentVersion=" + currentVersion + ", forcedUpdate=" + forcedUpdate
                + ", updateUrl=" + updateUrl + ", message=" + message + "}";
    }
}
