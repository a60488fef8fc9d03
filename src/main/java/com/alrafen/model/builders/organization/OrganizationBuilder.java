/*
 * Maps one JSON object onto a new Organization and returns null for a null source; absent keys
 * fall back to defaults instead of failing.
 */
package com.alrafen.model.builders.organization;

import com.alrafen.model.organization.Organization;

import org.json.JSONObject;

public class OrganizationBuilder {

    private static final String ID_KEY = "id";
    private static final String NAME_KEY = "name";
    private static final String SELLER_RATING_ENABLED_KEY = "sellerRatingEnabled";
    private static final String DEALER_CODE_KEY = "dealerCode";
    private static final String BAC_CODE_KEY = "bacCode";

    public Organization buildOrganization(JSONObject source) {

        if (source == null) {
            return null;
        }

        Organization organization = new Organization();
        // A missing or non-numeric id becomes 0.
        organization.setOrganizationId(source.optInt(ID_KEY, 0));
        // Name stays null when missing, unlike dealerCode and bacCode, which become empty strings
        // through the one-argument optString.
        organization.setName(source.optString(NAME_KEY, null));
        // A missing flag reads as false.
        organization.setSellerRatingEnabled(source.optBoolean(SELLER_RATING_ENABLED_KEY));
        organization.setDealerCode(source.optString(DEALER_CODE_KEY));
        organization.setBacCode(source.optString(BAC_CODE_KEY));

        return organization;
    }
}
