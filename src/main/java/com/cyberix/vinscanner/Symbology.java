package com.cyberix.vinscanner;

/**
 * The kinds of code a VIN is scanned from.
 */
public enum Symbology {
	CODE_39, CODE_128, QR_CODE, DATA_MATRIX
}
