/*
 * Receives an HTTP status code together with either the response body or an Error.
 */
package com.alrafen.versioncheckinglib.internal;

public interface ResponseListener {
    void onSuccess(int statusCode, String result);
    void onFailure(int statusCode, Error error);
}
