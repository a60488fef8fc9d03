/*
 * Holds one payment option: id, name, fee, available credit and two flags. Values are only stored
 * and returned; no method derives one value from another.
 */
package com.alrafen.model.purchase.details;

public class PaymentMethod {

    private String paymentMethodId;
    private String name;
    /**
     * Both amounts are doubles defaulting to 0.0, so decimal amounts such as 0.1 are held only
     * approximately.
     */
    private double fee;
    private double availableCredit;
    /**
     * Stored as given by its setter, not computed from availableCredit and fee, so changing either
     * amount leaves this flag unchanged.
     */
    private boolean sufficientPurchaseCredit;
    /**
     * Remains false unless the setter is called.
     */
    private boolean disabledForSelectedService;

    public String getPaymentMethodId() {
        return paymentMethodId;
    }

    public void setPaymentMethodId(String paymentMethodId) {
        this.paymentMethodId = paymentMethodId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public double getAvailableCredit() {
        return availableCredit;
    }

    public void setAvailableCredit(double availableCredit) {
        this.availableCredit = availableCredit;
    }

    public boolean hasSufficientPurchaseCredit() {
        return sufficientPurchaseCredit;
    }

    public void setSufficientPurchaseCredit(boolean sufficientPurchaseCredit) {
        this.sufficientPurchaseCredit = sufficientPurchaseCredit;
    }

    public boolean isDisabledForSelectedService() {
        return disabledForSelectedService;
    }

    public void setDisabledForSelectedService(boolean disabledForSelectedService) {
        this.disabledForSelectedService = disabledForSelectedService;
    }

    @Override
    public String toString() {
        return "PaymentMethod [paymentMethodId=" + paymentMethodId + ", name=" + name + ", fee=" + fee + ", availableCredit=" + availableCredit + ", sufficientPurchaseCredit="
                + sufficientPurchaseCredit + ", disabledForSelectedService=" + disabledForSelectedService + "]";
    }
}
