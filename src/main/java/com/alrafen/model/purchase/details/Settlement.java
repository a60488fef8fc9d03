/*
 * Plain holder for five free-text settlement fields: payment, transportation, title, arbProcess
 * and notes. Nothing is validated or derived; each field stays null until its setter runs.
 */
package com.alrafen.model.purchase.details;

public class Settlement {

    private String paymentDescription;
    private String transportationDescription;
    private String titleDescription;
    private String arbProcess;
    private String notes;

    public String getPaymentDescription() {
        return paymentDescription;
    }

    public void setPaymentDescription(String paymentDescription) {
        this.paymentDescription = paymentDescription;
    }

    public String getTransportationDescription() {
        return transportationDescription;
    }

    public void setTransportationDescription(String transportationDescription) {
        this.transportationDescription = transportationDescription;
    }

    public String getTitleDescription() {
        return titleDescription;
    }

    public void setTitleDescription(String titleDescription) {
        this.titleDescription = titleDescription;
    }

    public String getArbProcess() {
        return arbProcess;
    }

    public void setArbProcess(String arbProcess) {
        this.arbProcess = arbProcess;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    @Override
    public String toString() {
        // Prints all five fields, and fields that were never set appear as the text "null".
        return "Settlement [paymentDescription=" + paymentDescription + ", transportationDescription=" + transportationDescription + ", titleDescription=" + titleDescription + ", arbProcess="
                + arbProcess + ", notes=" + notes + "]";
    }
}
