package com.alrafen.model.purchase.common;

/**
 * One named amount (a fee, a price) shown with a price.
 */
public class LineItem {

    private String name;
    private String amount;

    public void setName(String name) {
        this.name = name;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
