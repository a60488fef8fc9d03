/*
 * Builds the shared error model from three differently shaped error bodies: a general one, an
 * authentication one and one keyed by emsg. Each method sets the HTTP status code first, so a null
 * body still returns an Error that carries just that status.
 */
package com.alrafen.model.builders.error;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ErrorBuilder {

    private static final String MESSAGE_KEY = "messageKey";
    private static final String FIELD_KEY = "field";
    private static final String CODE_KEY = "code";
    private static final String ERROR_KEY = "error";
    private static final String DESCRIPTION_KEY = "description";
    private static final String E_MSG_KEY = "emsg";

    public com.alrafen.model.error.Error buildError(JSONObject errorObject, int statusCode) {

        com.alrafen.model.error.Error error = new com.alrafen.model.error.Error();
        error.setHttpStatusCode(statusCode);

        if (errorObject == null) {
            return error;
        }

        // The null defaults leave code, field and description null when absent, rather than empty
        // strings.
        error.setCode(errorObject.optString(CODE_KEY, null));
        error.setField(errorObject.optString(FIELD_KEY, null));
        error.setErrorDescription(errorObject.optString(DESCRIPTION_KEY, null));

        JSONArray messageArray = errorObject.optJSONArray(MESSAGE_KEY);

        // messageKey is set only for a non-empty array. Each element is stored through optString,
        // so numbers become their text form.
        if (messageArray != null && messageArray.length() > 0) {

            List<String> messages = new ArrayList<>();

            for (int i = 0; i < messageArray.length(); i++) {
                messages.add(messageArray.optString(i));
            }

            error.setMessageKey(messages);
        }

        return error;
    }

    public com.alrafen.model.error.Error buildAuthenticationError(JSONObject errorObject, int statusCode) {

        com.alrafen.model.error.Error error = new com.alrafen.model.error.Error();
        error.setHttpStatusCode(statusCode);

        if (errorObject == null) {
            return error;
        }

        // Here the error key fills code, and a missing key gives an empty string, not null.
        error.setCode(errorObject.optString(ERROR_KEY));

        return error;
    }

    public com.alrafen.model.error.Error buildImolaError(JSONObject errorObject, int statusCode) {

        com.alrafen.model.error.Error error = new com.alrafen.model.error.Error();
        error.setHttpStatusCode(statusCode);

        if (errorObject == null) {
            return error;
        }

        // Only emsg is read, into the description, and it is null when absent.
        error.setErrorDescription(errorObject.optString(E_MSG_KEY, null));

        return error;
    }
}
