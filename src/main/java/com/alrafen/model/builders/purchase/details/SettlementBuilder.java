/*
 * Copies five text fields of a settlement JSON object into a new Settlement, returning null when
 * there is no object.
 */
package com.alrafen.model.builders.purchase.details;

import com.alrafen.model.purchase.details.Settlement;

import org.json.JSONObject;

public class SettlementBuilder {

    private static final String PAYMENTDESC_KEY = "paymentDesc";
    private static final String TRANSPORTDESC_KEY = "transportDesc";
    private static final String TITLEDESC_KEY = "titleDesc";
    private static final String ARBPROCESS_KEY = "arbProcess";
    private static final String NOTES_KEY = "notes";

    public Settlement buildSettlement(JSONObject source) {

        if (source == null) {
            return null;
        }

        Settlement settlement = new Settlement();
        // Each field uses the one-argument optString, so missing keys become empty strings rather
        // than null, and non-string values such as numbers are converted to their text form.
        settlement.setPaymentDescription(source.optString(PAYMENTDESC_KEY));
        settlement.setTransportationDescription(source.optString(TRANSPORTDESC_KEY));
        settlement.setTitleDescription(source.optString(TITLEDESC_KEY));
        settlement.setArbProcess(source.optString(ARBPROCESS_KEY));
        settlement.setNotes(source.optString(NOTES_KEY));

        return settlement;
    }
}
