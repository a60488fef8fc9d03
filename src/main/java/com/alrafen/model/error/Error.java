/*
 * Holds one error reported by a server response (status code, error code, field, description and
 * message keys) and classifies it with boolean checks that pair the status with exact code
 * strings. The checks overlap: any 401 satisfies isSessionTimedOutError, so a caller that tests it
 * before the code-specific 401 checks never reaches them.
 */
package com.alrafen.model.error;

import java.util.List;

public class Error {

    private int httpStatusCode;
    private String code;
    private String field;
    private String errorDescription;
    /**
     * Kept exactly as passed to setMessageKey and stays null until it is set.
     */
    private List<String> messageKey;

    public Error() {
    }

    public Error(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public List<String> getMessageKey() {
        return messageKey;
    }

    public void setMessageKey(List<String> messageKey) {
        this.messageKey = messageKey;
    }

    /**
     * Both parts must hold: status 401 and code exactly "AUTH_MAX_FAILURES". A null code simply
     * fails equals, so no separate null check is needed here.
     */
    public boolean isMaxFailureError() {
        return httpStatusCode == 401 && "AUTH_MAX_FAILURES".equals(code);
    }

    public boolean isUserDisabledError() {
        return httpStatusCode == 401 && "AUTH_USR_DISABLED".equals(code);
    }

    /**
     * Either of two codes counts. For example, 401 with "AUTH_USR_UNKNOWN" gives true, while 403
     * with the same code gives false.
     */
    public boolean isInvalidCredentials() {
        return httpStatusCode == 401 && ("AUTH_PWD_INVALID".equals(code) || "AUTH_USR_UNKNOWN".equals(code));
    }

    public boolean isPasswordExpiredError() {
        return httpStatusCode == 401 && "AUTH_FORCE_PASSWORD_CHANGE".equals(code);
    }

    public boolean isNoAccessError() {
        return httpStatusCode == 403;
    }

    public boolean isCannotConnectError() {
        return httpStatusCode == 404;
    }

    public boolean isServiceNotAvailableError() {
        return httpStatusCode == 503;
    }

    /**
     * Looks only at the status, so it is true for every 401, including those the code-specific
     * checks above also match.
     */
    public boolean isSessionTimedOutError() {
        return httpStatusCode == 401;
    }

    /**
     * True for code "INTERNAL_ERROR" at any status, or for status 500 with any code, including
     * null.
     */
    public boolean isInternalError() {
        return "INTERNAL_ERROR".equals(code) || httpStatusCode == 500;
    }

    public boolean hasDescription() {
        return getErrorDescription() != null;
    }

    @Override
    public String toString() {
        return "Error [httpStatusCode=" + httpStatusCode + ", code=" + code + ", field=" + field + ", errorDescription=" + errorDescription
                + ", messageKey=" + messageKey + "]";
    }
}
