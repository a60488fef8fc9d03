/*
 * Holds a purchase result as plain mutable fields: a buy price, a grounding price, line items, a
 * message and an option string. Each field has a getter and a setter, and toString prints all
 * five.
 */
package com.alrafen.model.purchase.response;

import com.alrafen.model.purchase.common.LineItem;

import java.util.List;

public class PurchaseResponse {

	private double buyPrice;
	private double groundingPrice;
	private List<LineItem> lineItems;
	private String msg;
	private String psiOption;

	public double getBuyPrice() {
		return buyPrice;
	}

	public void setBuyPrice(double buyPrice) {
		this.buyPrice = buyPrice;
	}

	public double getGroundingPrice() {
		return groundingPrice;
	}

	public void setGroundingPrice(double groundingPrice) {
		this.groundingPrice = groundingPrice;
	}

	public List<LineItem> getLineItems() {
		return lineItems;
	}

	/**
	 * Keeps the caller's list reference as given, so later changes to that list show through
	 * getLineItems; a null list is stored as is, and toString then prints "null".
	 */
	public void setLineItems(List<LineItem> lineItems) {
		this.lineItems = lineItems;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getPsiOption() {
		return psiOption;
	}

	public void setPsiOption(String psiOption) {
		this.psiOption = psiOption;
	}

	@Override
	public String toString() {
		return "PurchaseResponse [buyPrice=" + buyPrice + ", groundingPrice=" + groundingPrice + ", lineItems=" + lineItems + ", msg=" + msg
				+ ", psiOption=" + psiOption + "]";
	}

}
