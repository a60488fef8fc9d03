/*
 * Builds a PurchaseContext from the auction id, status and abpoPrices array of a JSON object,
 * delegating the prices to an AbpoPriceBuilder that must be injected first.
 */
package com.alrafen.model.builders.purchase.details;

import com.alrafen.model.purchase.details.PurchaseContext;

import org.json.JSONObject;

public class PurchaseContextBuilder {

    private static final String AUCTION_ID_KEY = "aid";
    private static final String STATUS_KEY = "status";
    private static final String ABPO_PRICES_KEY = "abpoPrices";

    /**
     * Set through setAbpoPriceBuilder before building; a null builder fails on any non-null
     * source.
     */
    private AbpoPriceBuilder abpoPriceBuilder;

    public AbpoPriceBuilder getAbpoPriceBuilder() {
        return abpoPriceBuilder;
    }

    public void setAbpoPriceBuilder(AbpoPriceBuilder abpoPriceBuilder) {
        this.abpoPriceBuilder = abpoPriceBuilder;
    }

    public PurchaseContext buildPurchaseContext(JSONObject source) {

        if (source == null) {
            return null;
        }

        PurchaseContext purchaseContext = new PurchaseContext();
        // The id comes from the short key "aid", and a missing one gives 0.
        purchaseContext.setAuctionId(source.optInt(AUCTION_ID_KEY));
        purchaseContext.setStatus(source.optString(STATUS_KEY));
        // A missing abpoPrices array leaves the prices null, not empty.
        purchaseContext.setAbpoPrices(abpoPriceBuilder.buildAbpoPrices(source.optJSONArray(ABPO_PRICES_KEY)));

        return purchaseContext;
    }
}
