/*
 * Describes a failed HTTP call through its status code, server error code, title, description and
 * the exception that caused it, if any, and offers two factories for 401 and 403 instances. Its
 * checks classify the failure from those fields: most 401 checks also match the code, and
 * isUnreachableError looks only at the stored exception. The class is Serializable, so the
 * identifier below ties serialized forms to this field layout.
 */
package com.alrafen.model.error;

import java.io.Serializable;
import java.net.UnknownHostException;

public class HttpError implements Serializable {

    private static final long serialVersionUID = -2482824193130551937L;

    private int httpStatusCode;
    private String code;
    private String errorTitle;
    private String errorDescription;
    /**
     * Cause of the failure, if one was recorded; toString leaves it out.
     */
    private Exception exception;

    public HttpError() {
    }

    public HttpError(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public static HttpError createUnauthorizedError() {
        return new HttpError(401);
    }

    public static HttpError createNoAccessError() {
        return new HttpError(403);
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

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public void setErrorTitle(String errorTitle) {
        this.errorTitle = errorTitle;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public boolean isAuthenticationError() {
        // A null code returns false before contains runs, because calling contains on null would
        // throw NullPointerException.
        if (code == null) {
            return false;
        }
        // Substring match: any 401 whose code contains "AUTH" anywhere counts, e.g.
        // "AUTH_MAX_FAILURES". This makes it true whenever any of the code-specific 401 checks
        // below is true.
        return isUnauthorizedError() && code.contains("AUTH");
    }

    public boolean isMaxFailureError() {
        if (code == null) {
            return false;
        }
        return isUnauthorizedError() && "AUTH_MAX_FAILURES".equals(code);
    }

    public boolean isUserDisabledError() {
        if (code == null) {
            return false;
        }
        return isUnauthorizedError() && "AUTH_USR_DISABLED".equals(code);
    }

    public boolean isInvalidCredentials() {
        if (code == null) {
            return false;
        }
        // Three distinct codes count as bad credentials, and only with status 401.
        return isUnauthorizedError() && ("AUTH_PWD_INVALID".equals(code) || "AUTH_USR_UNKNOWN".equals(code)
                || "AUTH_IN_ADESA_PWD_INVALID".equals(code));
    }

    public boolean isBadRequestError() {
        return httpStatusCode == 400;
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

    public boolean isUnauthorizedError() {
        return httpStatusCode == 401;
    }

    public boolean isInternalError() {
        // True for code "INTERNAL_ERROR" at any status, or for status 500 whatever the code is.
        return (code != null && "INTERNAL_ERROR".equals(code)) || httpStatusCode == 500;
    }

    public boolean hasTitle() {
        return getErrorTitle() != null;
    }

    public boolean hasDescription() {
        return getErrorDescription() != null;
    }
    
    public boolean isUnreachableError() {
    	// Ignores the status entirely. Because it uses instanceof, subclasses of
    	// UnknownHostException match as well; an error with status 0 and such an exception counts
    	// as unreachable.
    	return exception != null && exception instanceof UnknownHostException;
    }
    
    @Override
    public String toString() {
        return HttpError.class.getSimpleName() + " [httpStatusCode=" + httpStatusCode + ", code=" + code + ", errorTitle=" + errorTitle + ", errorDescription=" + errorDescription + "]";
    }
}
