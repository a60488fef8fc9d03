/*
 * Shows an update prompt as a full-window activity built entirely in code, and reports the user's
 * answer through local broadcasts that VersionCheckManager listens for. onCreate reads the Update
 * and a language code from the launching intent's extras, builds a title, a scrolling detailed
 * message, a "do not show again" checkbox and upgrade/decline buttons, then wires the buttons and
 * sets visibility. The order matters: the view builders read update and languageMap, and the
 * listener and visibility steps use the buttons and checkbox created while building. For a forced
 * update only the upgrade button remains and the back key does nothing.
 */
package com.alrafen.versioncheckinglib;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alrafen.versioncheckinglib.internal.Logger;

import java.util.HashMap;
import java.util.Map;

public class VersionCheckActivity extends AppCompatActivity {

    /**
     * Extra and action keys shared with VersionCheckManager; DO_NOT_SHOW must keep the same value
     * as the manager's preference key, because the manager reads the decline broadcast's extra
     * with its own constant.
     */
    public static final String LANGUAGE = "language";
    public static final String UPDATE = "update";
    public static final String ACCEPTED_BROADCAST = "accepted";
    public static final String DECLINED_BROADCAST = "declined";
    public static final String DO_NOT_SHOW = "donotshow";

    /**
     * Keys into languageMap for the three translatable labels, not the labels themselves.
     */
    private static final String NAG_MESSAGE = "#NagMessage";
    private static final String DECLINE = "Decline";
    private static final String UPGRADE = "Upgrade";
    private static final String BACKGROUND_COLOR = "#DFDFDF";

    private Map<String, String> languageMap;

    private CheckBox nagCheckBox;

    private Update update;

    private Button upgradeButton;

    private Button declineButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The manager stores the Update under this key; the cast throws ClassCastException if
            // a different type is put there.
            update = (Update) bundle.get(UPDATE);
            // Extras are read before buildContentView because the title, message, checkbox and
            // button builders all read update and languageMap.
            setupLanguageMap(bundle.getString(LANGUAGE));
        }

        setContentView(buildContentView());
        // Sizes the window to full width and height regardless of the window size the theme would
        // give it.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Runs after setContentView because both steps use the buttons and checkbox that
        // buildContentView creates.
        hookupListeners();
        setViewVisibility();
    }

    /**
     * Any value other than "fr", including null, takes the else branch, so the map always holds
     * all three keys.
     */
    private void setupLanguageMap(String language) {
        languageMap = new HashMap<>();
        if ("fr".equals(language)) {
            languageMap.put(NAG_MESSAGE, "Do not show again");
            languageMap.put(DECLINE, "Decline");
            languageMap.put(UPGRADE, "Upgrade");
        } else { // Use english as the default if language not found
            languageMap.put(NAG_MESSAGE, "Do not show again");
            languageMap.put(DECLINE, "Decline");
            languageMap.put(UPGRADE, "Upgrade");
        }
    }

    // Builds the dialog's view hierarchy in code rather than from layout resources
    private View buildContentView() {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(
                new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        addTitleView(linearLayout);
        addVerboseMessageView(linearLayout);
        addCheckBox(linearLayout);
        addButtons(linearLayout);

        return linearLayout;
    }

    private void addTitleView(LinearLayout linearLayout) {
        TextView textView = new TextView(this);
        if (update!= null) {
            textView.setText(update.getMessage());
        }
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textView.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
        textView.setTextColor(Color.BLACK);
        int pixels = dpsToPixels(5);
        textView.setPadding(pixels, pixels, pixels, pixels);
        linearLayout.addView(textView);
    }

    /**
     * Height 0 with weight 1 makes the scroll view take whatever height the title, checkbox and
     * button row leave, so a long message scrolls instead of pushing the buttons off screen.
     */
    private void addVerboseMessageView(LinearLayout linearLayout) {
        ScrollView scrollView = new ScrollView(this);
        android.widget.LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        layoutParam.weight = 1.0f;

        TextView textView = new TextView(this);
        if (update!= null) {
            textView.setText(update.getVerboseMessage());
        }
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int pixels = dpsToPixels(5);
        textView.setPadding(pixels, pixels, pixels, pixels);
        scrollView.addView(textView);
        linearLayout.addView(scrollView, layoutParam);
    }

    private void addCheckBox(LinearLayout linearLayout) {
        nagCheckBox = new CheckBox(this);
        nagCheckBox.setPadding(dpsToPixels(40), 0, 0, 0);
        nagCheckBox.setText(languageMap.get(NAG_MESSAGE));
        android.widget.LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParam.gravity = 1;
        linearLayout.addView(nagCheckBox, layoutParam);
    }

    private void addButtons(LinearLayout linearLayout) {
        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        buttonLayout.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
        int pixels = dpsToPixels(5);
        buttonLayout.setPadding(pixels, pixels, pixels, pixels);

        upgradeButton = new Button(this);
        upgradeButton.setText(languageMap.get(UPGRADE));
        declineButton = new Button(this);
        declineButton.setText(languageMap.get(DECLINE));

        // Both buttons share this weight-1 parameter object, so they split the row's width
        // equally; when the decline button is GONE the upgrade button takes the whole row.
        android.widget.LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParam.weight = 1.0f;
        buttonLayout.addView(upgradeButton, layoutParam);
        buttonLayout.addView(declineButton, layoutParam);
        linearLayout.addView(buttonLayout);
    }

    /**
     * GONE rather than INVISIBLE removes the views from layout. A forced update thus offers no way
     * to decline or to opt out of future prompts.
     */
    private void setViewVisibility() {
        if (update.isForcedUpdate()) {
            declineButton.setVisibility(View.GONE);
            nagCheckBox.setVisibility(View.GONE);
        } else {
            declineButton.setVisibility(View.VISIBLE);
            nagCheckBox.setVisibility(View.VISIBLE);
        }
    }

    // Make back key not work
    @Override
    public void onBackPressed() {
    }

    private void hookupListeners() {
        // The broadcast carries the checkbox state under DO_NOT_SHOW; the manager's decline
        // receiver writes it to shared preferences and completes the process.
        declineButton.setOnClickListener(view -> {
            Logger.getInstance().d("User declined the update");
            finish();
            Intent intent = new Intent();
            intent.setAction(DECLINED_BROADCAST);
            intent.putExtra(DO_NOT_SHOW, nagCheckBox.isChecked());
            LocalBroadcastManager.getInstance(VersionCheckActivity.this)
                    .sendBroadcast(intent);
        });

        // Accepting broadcasts first, then opens the update URL with an ACTION_VIEW intent; this
        // activity is not finished, so it remains under the opened view.
        upgradeButton.setOnClickListener(view -> {
            Logger.getInstance().d("User accepted the update");
            Intent intent = new Intent();
            intent.setAction(ACCEPTED_BROADCAST);
            LocalBroadcastManager.getInstance(VersionCheckActivity.this)
                    .sendBroadcast(intent);

            if (update != null) {
                Uri uri = Uri.parse(update.getUpdateUrl());
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(viewIntent);
            }
        });
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 1.5, 5 dp gives 5 ×
     * 1.5 + 0.5 = 8.0, so 8 px; at density 2.0, 5.25 dp would give 11.0, so 11 px.
     */
    private int dpsToPixels(int dps) {
        final float scale = getResources().getDisplayMetrics().density;
        int pixels = (int) (dps * scale + 0.5f);
        return pixels;
    }
}
