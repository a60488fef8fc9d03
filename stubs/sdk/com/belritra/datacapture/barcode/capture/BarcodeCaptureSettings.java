package com.belritra.datacapture.barcode.capture;

import com.belritra.datacapture.barcode.data.Symbology;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the Belritra SDK's capture settings: which symbologies are read.
 */
public class BarcodeCaptureSettings {

    private final Set<Symbology> enabled = EnumSet.noneOf(Symbology.class);

    public void enableSymbology(Symbology symbology, boolean enable) {
        if (enable) {
            enabled.add(symbology);
        } else {
            enabled.remove(symbology);
        }
    }

    public boolean isSymbologyEnabled(Symbology symbology) {
        return enabled.contains(symbology);
    }
}
