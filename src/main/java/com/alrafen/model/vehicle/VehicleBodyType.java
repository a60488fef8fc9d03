package com.alrafen.model.vehicle;

/**
 * A body type the customer can pick for the vehicle: key is sent, value is shown.
 */
public class VehicleBodyType {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
