/*
 * Wraps the id of a transport terms-and-conditions JSON object in a TransportTermsAndConditions,
 * or returns null for a null object.
 */
package com.alrafen.model.builders.purchase.details;

import com.alrafen.model.purchase.details.TransportTermsAndConditions;

import org.json.JSONObject;

public class TransportTermsAndConditionsBuilder {

    private static final String ID_KEY = "id";

    public TransportTermsAndConditions buildTransportTermsAndConditions(JSONObject source) {

        if (source == null) {
            return null;
        }

        TransportTermsAndConditions termsAndConditions = new TransportTermsAndConditions();
        // A missing or non-numeric id becomes 0.
        termsAndConditions.setTacId(source.optInt(ID_KEY));

        return termsAndConditions;
    }
}
