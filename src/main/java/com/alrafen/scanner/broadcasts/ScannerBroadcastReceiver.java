/*
 * Turns scanner broadcasts into calls on one listener: onReceive compares the intent action with
 * the five action constants and calls the matching callback, and any other action is ignored. For
 * a scan it also reads the code and its symbology from the intent extras under the two key
 * constants.
 */
package com.alrafen.scanner.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ScannerBroadcastReceiver extends BroadcastReceiver
{
	// Public Constants
	public static final String BAR_CODE_SCANNED_BROADCAST = "BAR_CODE_SCANNED_BROADCAST";
	public static final String MANUAL_ENTRY_BROADCAST = "MANUAL_ENTRY_BROADCAST";
	public static final String SCANNER_CANCELLED_BROADCAST = "SCANNER_CANCELLED_BROADCAST";
	public static final String MANUAL_ENTRY_SCREEN_VIEW_BROADCAST = "MANUAL_ENTRY_SCREEN_VIEW_BROADCAST";
	public static final String HELP_SCREEN_VIEW_BROADCAST = "HELP_SCREEN_VIEW_BROADCAST";

	/**
	 * These extra keys are read only for the scan broadcast, and senders must put both values as
	 * strings under these names.
	 */
	public static final String BAR_CODE_KEY = "BAR_CODE_KEY";
	public static final String SYMBOLOGY_KEY = "SYMBOLOGY_KEY";

	// Private Variables
	private ScannerBroadcastListener listener;

	// Listeners
	public interface ScannerBroadcastListener
	{
		public void onBarCodeScanned(String barCode, String symbology);
		public void onManualEntry();
		public void onCancelled();
		public void onManualEntryScreenView();
		public void onHelpScreenView();
	}

	// Constructors
	public ScannerBroadcastReceiver(ScannerBroadcastListener listener)
	{
		// The listener is called for every matched action without a null check, so it must not be
		// null when a matching broadcast arrives.
		this.listener = listener;
	}

	// Life Cycle
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(BAR_CODE_SCANNED_BROADCAST.equals(intent.getAction()))
		{
			Bundle bundle = intent.getExtras();
			// Both values stay null when the intent carries no extras, and a missing key also
			// gives null, so onBarCodeScanned must accept nulls.
			String barCode = null;
			String symbology = null;

			if(bundle != null)
			{
				barCode = bundle.getString(BAR_CODE_KEY);
				symbology = bundle.getString(SYMBOLOGY_KEY);
			}

			listener.onBarCodeScanned(barCode, symbology);
		}
		else if(MANUAL_ENTRY_BROADCAST.equals(intent.getAction()))
		{
			listener.onManualEntry();
		}
		else if(SCANNER_CANCELLED_BROADCAST.equals(intent.getAction()))
		{
			listener.onCancelled();
		}
		else if(MANUAL_ENTRY_SCREEN_VIEW_BROADCAST.equals(intent.getAction()))
		{
			listener.onManualEntryScreenView();
		}
		else if(HELP_SCREEN_VIEW_BROADCAST.equals(intent.getAction()))
		{
			listener.onHelpScreenView();
		}
	}
}
