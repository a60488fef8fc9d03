/*
 * Plain data holder for an organization's id, name, seller-rating flag, dealer code and bacCode,
 * filled through setters. Unset fields keep Java defaults (0, null, false), and toString prints
 * all five.
 */
package com.alrafen.model.organization;

public class Organization {

    /**
     * A primitive int, so an unset value reads as 0 and cannot be told apart from a real id of 0.
     */
    private int organizationId;
    private String name;
    private boolean sellerRatingEnabled;
    private String dealerCode;
    private String bacCode;

    public int getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(int organizationId) {
        this.organizationId = organizationId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSellerRatingEnabled(boolean sellerRatingEnabled) {
        this.sellerRatingEnabled = sellerRatingEnabled;
    }

    public String getDealerCode() {
        return dealerCode;
    }

    public void setDealerCode(String dealerCode) {
        this.dealerCode = dealerCode;
    }

    public String getBacCode() {
        return bacCode;
    }

    public void setBacCode(String bacCode) {
        this.bacCode = bacCode;
    }

    @Override
    public String toString() {
        return Organization.class.getSimpleName() + " [organizationId=" + organizationId + ", name=" + name + ", sellerRatingEnabled=" + sellerRatingEnabled + ", dealerCode=" + dealerCode + ", bacCode=" + bacCode + "]";
    }
}
