package com.belritra.datacapture.barcode.data;

/**
 * Stand-in for the Belritra SDK's description of a symbology.
 */
public class SymbologyDescription {

    private final Symbology symbology;

    private SymbologyDescription(Symbology symbology) {
        this.symbology = symbology;
    }

    public static SymbologyDescription create(Symbology symbology) {
        return new SymbologyDescription(symbology);
    }

    public String getReadableName() {
        return symbology.name().replace('_', ' ');
    }
}
