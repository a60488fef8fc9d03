/*
 * Builds AbpoPrice objects from JSON, handing each price's nested line items to an injected
 * LineItemBuilder. setLineItemBuilder must be called before buildAbpoPrice or buildAbpoPrices,
 * because the field is dereferenced for every non-null source. The list method drops array
 * elements that are not JSON objects and returns null only for a null array.
 */
package com.alrafen.model.builders.purchase.details;

import com.alrafen.model.builders.purchase.common.LineItemBuilder;
import com.alrafen.model.purchase.details.AbpoPrice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AbpoPriceBuilder {

    private static final String ABPO_PRICEID_KEY = "id";
    private static final String NAME_KEY = "name";
    private static final String PRICE_KEY = "price";
    private static final String LINE_ITEMS_KEY = "lineItems";

    /**
     * Injected collaborator that stays null until the setter is called.
     */
    private LineItemBuilder lineItemBuilder;

    public LineItemBuilder getLineItemBuilder() {
        return lineItemBuilder;
    }

    public void setLineItemBuilder(LineItemBuilder lineItemBuilder) {
        this.lineItemBuilder = lineItemBuilder;
    }

    public AbpoPrice buildAbpoPrice(JSONObject source) {

        if (source == null) {
            return null;
        }

        AbpoPrice abpoPrice = new AbpoPrice();
        abpoPrice.setAbpoPriceId(source.optInt(ABPO_PRICEID_KEY));
        abpoPrice.setName(source.optString(NAME_KEY));
        // A missing or non-numeric price becomes NaN, not 0.
        abpoPrice.setPrice(source.optDouble(PRICE_KEY));
        // With no lineItems array the result's line items are null, because buildLineItems returns
        // null for null input.
        abpoPrice.setLineItems(lineItemBuilder.buildLineItems(source.optJSONArray(LINE_ITEMS_KEY)));

        return abpoPrice;
    }

    public List<AbpoPrice> buildAbpoPrices(JSONArray source) {

        if (source == null) {
            return null;
        }

        List<AbpoPrice> abpoPriceList = new ArrayList<AbpoPrice>();

        for (int i = 0; i < source.length(); i++) {

            AbpoPrice abpoPrice = buildAbpoPrice(source.optJSONObject(i));

            if (abpoPrice != null) {
                abpoPriceList.add(abpoPrice);
            }
        }

        return abpoPriceList;
    }
}
