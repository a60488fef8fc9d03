package com.belritra.datacapture.barcode.data;

/**
 * Stand-in for the Belritra SDK's recognized barcode: its text and symbology.
 */
public class Barcode {

    private final String data;
    private final Symbology symbology;

    public Barcode(String data, Symbology symbology) {
        this.data = data;
        this.symbology = symbology;
    }

    public String getData() {
        return data;
    }

    public Symbology getSymbology() {
        return symbology;
    }
}
