/*
 * Holds an int id and a name, both filled through setters. Only the name can be read back.
 */
package com.alrafen.model.conditionreport;

/**
 * The company that inspected the vehicle.
 */
public class Company {

    private int id;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
