/*
 * Groups services under one type id and name with an int status. All four fields are filled
 * through setters.
 */
package com.alrafen.model.purchase.details;

import java.util.List;

/**
 * A kind of service offered with a purchase, and its services.
 */
public class ServiceType {

    private int serviceTypeId;
    private String name;
    private int status;
    private List<Service> services;

    public void setServiceTypeId(int serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setServices(List<Service> services) {
        // Stores the caller's list reference as given.
        this.services = services;
    }
}
