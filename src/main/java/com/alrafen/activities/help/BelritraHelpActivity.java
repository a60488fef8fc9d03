/*
 * Shows a landscape help screen. It uses the GMF layout when the configuration manager reports
 * isGMF and the general layout otherwise, so a GMF Canada setup alone gets the general layout.
 */
package com.alrafen.activities.help;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.alrafen.R;
import com.alrafen.activities.BaseActivity;

public class BelritraHelpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getConfigurationManager().isGMF()) {
            setContentView(R.layout.belritra_help_gmf_activity_layout);
        }
        else {
            setContentView(R.layout.belritra_help_activity_layout);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
