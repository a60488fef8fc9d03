/*
 * Holds one purchase price option: its id, name, amount and line items. All are filled through
 * setters.
 */
package com.alrafen.model.purchase.details;

import com.alrafen.model.purchase.common.LineItem;
import java.util.List;

/**
 * A price the vehicle can be bought at: 11 payoff, 12 dealer purchase, 2 market based price.
 */
public class AbpoPrice {

    private int abpoPriceId;
    private String name;
    /**
     * A double with no currency attached. Callers format it themselves.
     */
    private double price;
    private List<LineItem> lineItems;

    public int getAbpoPriceId() {
        return abpoPriceId;
    }

    public void setAbpoPriceId(int abpoPriceId) {
        this.abpoPriceId = abpoPriceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setLineItems(List<LineItem> lineItems) {
        // Stores the caller's list reference as given.
        this.lineItems = lineItems;
    }
}
