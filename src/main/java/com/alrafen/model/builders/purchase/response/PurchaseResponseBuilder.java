/*
 * Turns a purchase JSON object into a PurchaseResponse, copying its prices, message and option and
 * handing the line-item array to an injected LineItemBuilder. setLineItemBuilder must be called
 * before buildPurchaseResponse, because the line-item builder is used on every non-null input.
 */
package com.alrafen.model.builders.purchase.response;

import com.alrafen.model.builders.purchase.common.LineItemBuilder;
import com.alrafen.model.purchase.response.PurchaseResponse;

import org.json.JSONObject;

public class PurchaseResponseBuilder {

    private static final String BUY_PRICE_KEY = "buyPrice";
    private static final String GROUNDING_PRICE_KEY = "groundingPrice";
    private static final String LINE_ITEMS_KEY = "lineItems";
    private static final String EMSG_KEY = "emsg";
    private static final String PSI_OPTION_KEY = "psiOption";

    private LineItemBuilder lineItemBuilder;

    public void setLineItemBuilder(LineItemBuilder lineItemBuilder) {
        this.lineItemBuilder = lineItemBuilder;
    }

    public PurchaseResponse buildPurchaseResponse(JSONObject jsonObject) {
        if (jsonObject == null) { return null; }
        PurchaseResponse purchaseResponse = new PurchaseResponse();
        // optDouble gives NaN, not 0, when a price is missing or not numeric, so an absent price
        // stays distinguishable from a zero price.
        purchaseResponse.setBuyPrice(jsonObject.optDouble(BUY_PRICE_KEY));
        purchaseResponse.setGroundingPrice(jsonObject.optDouble(GROUNDING_PRICE_KEY));
        purchaseResponse.setLineItems(lineItemBuilder.buildLineItems(jsonObject.optJSONArray(LINE_ITEMS_KEY)));
        // The emsg key feeds msg; here, and for psiOption, a missing string becomes an empty
        // string rather than null.
        purchaseResponse.setMsg(jsonObject.optString(EMSG_KEY));
        purchaseResponse.setPsiOption(jsonObject.optString(PSI_OPTION_KEY));
        return purchaseResponse;
    }
}
