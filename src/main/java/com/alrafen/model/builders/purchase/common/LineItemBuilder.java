/*
 * Converts JSON objects into LineItem values, one at a time or across an array; the list method
 * hands each element to the single-item method.
 */
package com.alrafen.model.builders.purchase.common;

import com.alrafen.model.purchase.common.LineItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LineItemBuilder {

    private static final String NAME_KEY = "name";
    private static final String AMOUNT_KEY = "amount";
    private static final String TAXES_KEY = "taxes";

    public LineItem buildLineItem(JSONObject source) {

        if (source == null) {
            return null;
        }

        LineItem lineItem = new LineItem();
        // A missing name or amount becomes an empty string, and the amount is kept as text, not
        // parsed.
        lineItem.setName(source.optString(NAME_KEY));
        lineItem.setAmount(source.optString(AMOUNT_KEY));

        return lineItem;
    }

    /**
     * A null array gives null rather than an empty list, so callers must tell the two apart.
     */
    public List<LineItem> buildLineItems(JSONArray source) {
        if (source == null) {
            return null;
        }

        List<LineItem> lineItemList = new ArrayList<LineItem>();

        for (int i = 0; i < source.length(); i++) {

            // optJSONObject yields null for an element that is not an object, so buildLineItem
            // returns null and the element is dropped; for example, [{...}, 5, {...}] gives two
            // items.
            LineItem lineItem = buildLineItem(source.optJSONObject(i));

            if (lineItem != null) {
                lineItemList.add(lineItem);
            }

        }

        return lineItemList;
    }
}
