/*
 * Wraps a single int tacId, which stays 0 until set and is printed by toString.
 */
package com.alrafen.model.purchase.details;

public class TransportTermsAndConditions {

    private int tacId;

    public int getTacId() {
        return tacId;
    }

    public void setTacId(int tacId) {
        this.tacId = tacId;
    }

    @Override
    public String toString() {
        return "TransportTermsAndConditions [tacId=" + tacId + "]";
    }
}
