package com.belritra.datacapture.barcode.data;

/**
 * Stand-in for the Belritra SDK's symbologies (the ones the app names).
 */
public enum Symbology {
    EAN13_UPCA, EAN8, UPCE, CODE39, CODE128, IATA_TWO_OF_FIVE, INTERLEAVED_TWO_OF_FIVE, QR, DATA_MATRIX
}
