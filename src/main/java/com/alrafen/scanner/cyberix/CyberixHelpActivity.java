/*
 * Shows the static help layout locked to landscape; the scanner opens it from its help button and
 * stays open beneath it.
 */
package com.alrafen.scanner.cyberix;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.alrafen.R;
import com.alrafen.activities.BaseActivity;

public class CyberixHelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.belritra_help_activity_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
}
