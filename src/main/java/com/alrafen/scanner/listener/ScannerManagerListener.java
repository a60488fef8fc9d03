/*
 * Callback contract for a scanned barcode, passing its data and its symbology as strings.
 */
package com.alrafen.scanner.listener;

public interface ScannerManagerListener
{
	public void onBarcodeScanned(String data, String symbology);
}
