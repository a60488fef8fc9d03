/*
 * Shows the settings screen. A language choice appears only in multilingual configurations, and
 * buttons open organization selection, terms of use in display mode, and contact us. onCreate
 * builds the views and registers the activity as a language listener, which onDestroy removes.
 * onStart refreshes the current organization name each time the screen becomes visible. When the
 * language changes, languageChanged rewrites the visible texts from resources, and the radio group
 * sends each new choice back to the localization manager.
 */
package com.alrafen.activities.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.adobe.marketing.mobile.MobileCore;
import com.alrafen.R;
import com.alrafen.activities.BaseActivity;
import com.alrafen.activities.termsofuse.TermsOfUseActivity;
import com.alrafen.events.EventNames;
import com.alrafen.localization.LocalizationManager;

import java.util.HashMap;

public class SettingsActivity extends BaseActivity implements LocalizationManager.LanguageChangedListener {

    // --------------------------------
    // Private Properties
    // --------------------------------
    private RadioButton enRadioButton;
    private RadioButton frRadioButton;
    private LinearLayout languagesLayout;
    private TextView titleTextView;

    // --------------------------------
    // Lifecycle Methods
    // --------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no configuration the layout is never set; onStart shows the error for this case.
        if (getConfigurationManager() == null) {
            return;
        }

        setContentView(R.layout.settings_activity_layout);

        setupLanguages();

        Button orgSelectButton = findViewById(R.id.orgSelectButton);
        orgSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(getActivityFactory().getOrganizationSelectionActivityIntent(SettingsActivity.this));
            }
        });

        Button touButton = (Button) findViewById(R.id.touButton);
        touButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(getActivityFactory().getTermsOfUseActivityIntent(SettingsActivity.this, TermsOfUseActivity.Mode.DISPLAY));
            }
        });

        Button contactUsButton = findViewById(R.id.contactUsButton);
        contactUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(getActivityFactory().getContactUsActivityIntent(SettingsActivity.this));
            }
        });

        // Paired with removeLanguageChangedListener in onDestroy.
        getLocalizationManager().addLanguageChangedListener(this);

        getEventLoggingManager().logEvent(EventNames.SETTINGS_SCREEN.getName());

        if (getConfigurationManager().isGMF()) {
            // Track the page view with Adobe Mobile Core
            HashMap<String, String> extraInfo = new HashMap<>();
            extraInfo.put("screenName", "Settings");
            MobileCore.trackState("gmfdsapp.pageView", extraInfo);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal is skipped when no localization manager is available.
        if (getLocalizationManager() == null) {
            return;
        }

        getLocalizationManager().removeLanguageChangedListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start, not only in onCreate, so the error appears whenever no
        // configuration is available.
        if (getConfigurationManager() == null) {
            displayError(getString(R.string.configsNukedErrorTitle), getString(R.string.configsNukedErrorMessage));
            return;
        }

        TextView currentOrgTextView = (TextView) findViewById(R.id.currentOrgTextView);
        // Read again on each start, so an organization chosen on another screen shows when this
        // one returns.
        String name = getConfigurationManager().getCurrentUser().getCurrentOrganization().getName();
        currentOrgTextView.setText(name);
    }

    // --------------------------------
    // LocalizationManager.LanguageChangedListener methods
    // --------------------------------
    @Override
    public void languageChanged() {
        // The radio buttons and title exist only when setupLanguages built them for a multilingual
        // configuration, so they are touched only then. The buttons below are looked up again
        // because they are not kept as fields.
        if (getConfigurationManager().isMultilingual()) {
            enRadioButton.setText(getString(R.string.english));
            frRadioButton.setText(getString(R.string.french));
            titleTextView.setText(getString(R.string.languages));
        }

        Button orgSelectButton = (Button) findViewById(R.id.orgSelectButton);
        orgSelectButton.setText(getString(R.string.selectOrganization));

        Button touButton = (Button) findViewById(R.id.touButton);
        touButton.setText(getString(R.string.tou));

        Button contactUsButton = (Button) findViewById(R.id.contactUsButton);
        contactUsButton.setText(getString(R.string.contactUs));
    }

    // --------------------------------
    // Private Methods
    // --------------------------------
    private void setupLanguages() {
        languagesLayout = (LinearLayout) findViewById(R.id.languageSelectionLayout);
        // Configurations that are not multilingual hide the whole language section, and the
        // language fields stay null.
        if (getConfigurationManager().isMultilingual()) {
            titleTextView = languagesLayout.findViewById(R.id.titleTextView);
            titleTextView.setText(getString(R.string.languages));

            RadioGroup choicesRadioGroup = languagesLayout.findViewById(R.id.choicesRadioGroup);

            // The view ids 0 and 1 are what onCheckedChanged maps back to "en" and "fr"; each tag
            // holds the same language code.
            enRadioButton = buildRadioButton(0, "en", getString(R.string.english));
            frRadioButton = buildRadioButton(1, "fr", getString(R.string.french));

            // Checked states are set before the listener is attached, so showing the current
            // language does not call changeLanguage.
            enRadioButton.setChecked("en".equals(getLocalizationManager().getCurrentLanguage()));
            frRadioButton.setChecked("fr".equals(getLocalizationManager().getCurrentLanguage()));

            choicesRadioGroup.addView(enRadioButton);
            choicesRadioGroup.addView(frRadioButton);

            choicesRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Any other id, such as -1 when the group selection is cleared, leaves the
                    // language unchanged.
                    if (checkedId == 0) {
                        getLocalizationManager().changeLanguage("en", SettingsActivity.this);
                    } else if (checkedId == 1) {
                        getLocalizationManager().changeLanguage("fr", SettingsActivity.this);
                    }
                }
            });
        } else {
            languagesLayout.setVisibility(View.GONE);
        }
    }

    private RadioButton buildRadioButton(int id, String tag, String text) {
        RadioButton radioButton = new RadioButton(this);
        radioButton.setId(id);
        radioButton.setTag(tag);
        radioButton.setText(text);

        return radioButton;
    }
}
