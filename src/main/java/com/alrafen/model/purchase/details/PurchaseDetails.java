/*
 * Holds what a purchase screen needs about one vehicle: ids, prices, auction state, payment
 * methods, service types, line items, settlement and transport terms. Everything is filled through
 * setters. formattedBuyPrice is the only method that computes anything, turning buyPrice into a
 * currency string.
 */
package com.alrafen.model.purchase.details;

import com.alrafen.model.purchase.common.LineItem;
import java.text.NumberFormat;
import java.util.List;

/**
 * What buying a vehicle takes: its prices, payment methods, services and terms.
 */
public class PurchaseDetails {

    private String vin;
    private int vehicleId;
    private int auctionId;
    /**
     * The three prices are plain doubles. Only buyPrice has a getter and a formatter.
     */
    private double bidPrice;
    private double buyPrice;
    private double groundingPrice;
    /**
     * A long whose unit this class does not fix. It is stored and never read here.
     */
    private long remainingAuctionTime;
    private boolean reserveMet;
    /**
     * The list fields store the caller's references as given, so later changes to those lists show
     * through.
     */
    private List<PaymentMethod> paymentMethods;
    private List<ServiceType> serviceTypes;
    private List<LineItem> lineItems;
    private Settlement settlement;
    private TransportTermsAndConditions transportTac;

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public int getAuctionId() {
        return auctionId;
    }

    public void setAuctionId(int auctionId) {
        this.auctionId = auctionId;
    }

    public void setBidPrice(double bidPrice) {
        this.bidPrice = bidPrice;
    }

    public double getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(double buyPrice) {
        this.buyPrice = buyPrice;
    }

    public void setGroundingPrice(double groundingPrice) {
        this.groundingPrice = groundingPrice;
    }

    public void setRemainingAuctionTime(long remainingAuctionTime) {
        this.remainingAuctionTime = remainingAuctionTime;
    }

    public void setReserveMet(boolean reserveMet) {
        this.reserveMet = reserveMet;
    }

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(List<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public void setServiceTypes(List<ServiceType> serviceTypes) {
        this.serviceTypes = serviceTypes;
    }

    public void setLineItems(List<LineItem> lineItems) {
        this.lineItems = lineItems;
    }

    public void setSettlement(Settlement settlement) {
        this.settlement = settlement;
    }

    public TransportTermsAndConditions getTransportTac() {
        return transportTac;
    }

    public void setTransportTac(TransportTermsAndConditions transportTac) {
        this.transportTac = transportTac;
    }

    /**
     * Uses the device's default locale for the symbol, separators and decimals. In a US English
     * locale, 12500.5 gives "$12,500.50".
     */
    public String formattedBuyPrice() {
        return NumberFormat.getCurrencyInstance().format(buyPrice);
    }
}
