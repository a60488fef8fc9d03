/*
 * Holds a service's id, name and enabled flag. All three are filled through setters, and the class
 * exposes no getters.
 */
package com.alrafen.model.purchase.details;

/**
 * A service offered with a purchase.
 */
public class Service {

    private int serviceId;
    private String name;
    private boolean enabled;

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
