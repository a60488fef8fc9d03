/*
 * Maps a terms-of-use JSON object to TermsOfUse; a null object gives null, and a missing key
 * leaves that field null.
 */
package com.alrafen.model.builders.user;

import com.alrafen.model.user.TermsOfUse;

import org.json.JSONObject;

public class TermsOfUseBuilder {

    private static final String AGREMENT_ID_KEY = "agrementId";
    private static final String HTML_KEY = "HTML";

    public TermsOfUse buildTermsOfUse(JSONObject jsonObject) {
        if (jsonObject == null) { return null; }
        TermsOfUse tou = new TermsOfUse();
        tou.setAgreementId(jsonObject.optString(AGREMENT_ID_KEY, null));
        // The HTML value is stored as the URL.
        tou.setUrl(jsonObject.optString(HTML_KEY, null));
        return tou;
    }

}
