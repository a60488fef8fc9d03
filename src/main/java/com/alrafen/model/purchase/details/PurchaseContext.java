/*
 * Bundles auction id, vehicle id, status and a list of AbpoPrice entries, and turns selected
 * entries into currency strings. Each formatted method looks up one fixed id through getAbpoPrice
 * and, when the entry is found, passes its price to formatPrice. A missing list or entry yields
 * null rather than an empty string.
 */
package com.alrafen.model.purchase.details;

import java.text.NumberFormat;
import java.util.List;

public class PurchaseContext {

    private int auctionId;
    private int vehicleId;
    private String status;
    private List<AbpoPrice> abpoPrices;

    public int getAuctionId() {
        return auctionId;
    }

    public void setAuctionId(int auctionId) {
        this.auctionId = auctionId;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<AbpoPrice> getAbpoPrices() {
        return abpoPrices;
    }

    public void setAbpoPrices(List<AbpoPrice> abpoPrices) {
        this.abpoPrices = abpoPrices;
    }

    @Override
    public String toString() {
        return "PurchaseContext [auctionId=" + auctionId + ", vehicleId=" + vehicleId + ", status=" + status + ", abpoPrices=" + abpoPrices + "]";
    }
    
    private String formatPrice(double price) {
        // Creates a new currency formatter on every call using the JVM default locale, so the
        // output depends on that locale; under a US locale, 1234.5 becomes "$1,234.50".
        return NumberFormat.getCurrencyInstance().format(price);
    }
    
    /**
     * A linear scan that returns the first entry whose id matches, so with duplicate ids the
     * earliest one wins. Null entries are skipped, and the method returns null for a null or empty
     * list or when nothing matches.
     */
    public AbpoPrice getAbpoPrice(int abpoPriceId) {
        if (abpoPrices == null || abpoPrices.size() == 0) {
            return null;
        }
        for (AbpoPrice abpoPrice : abpoPrices) {
            if (abpoPrice != null && abpoPrice.getAbpoPriceId() == abpoPriceId) {
                return abpoPrice;
            }
        }
        return null;
    }
    
    public String formattedPayOffPrice() {
        // Looks up id 11 and returns null, not a formatted zero, when that entry is absent.
        AbpoPrice payOffPrice = getAbpoPrice(11);
        if (payOffPrice != null) {
            return formatPrice(payOffPrice.getPrice());
        }
        return null;
    }
    
    public String formattedDealerPurchasePrice() {
        // Same pattern as the method above, but with id 12.
        AbpoPrice dealerPurchasePrice = getAbpoPrice(12);
        if (dealerPurchasePrice != null) {
            return formatPrice(dealerPurchasePrice.getPrice());
        }
        return null;
    }
    
    public String formattedMarketBasedPrice() {
        // Same pattern again, with id 2.
        AbpoPrice marketBasePrice = getAbpoPrice(2);
        if (marketBasePrice != null) {
            return formatPrice(marketBasePrice.getPrice());
        }
        return null;
    }
}
