/*
 * Runs the full-screen VIN scanner on top of the library's Scanner base class and reports each
 * outcome to ScannerManager through local broadcasts. A scanned or typed VIN is broadcast and the
 * screen then finishes, while Back with no keyboard shown broadcasts a cancel. While the manual
 * entry keyboard fragment is shown, the help and manual entry buttons are disabled. Any pause
 * finishes the screen, except the pause caused by opening help.
 */
package com.alrafen.scanner.cyberix;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyberix.vinscanner.PictureButton;
import com.cyberix.vinscanner.Scanner;
import com.cyberix.vinscanner.Symbology;
import com.alrafen.R;
import com.alrafen.TurnInContext;
import com.alrafen.scanner.cyberix.keyboard.CustomKeyboardFragment;
import com.alrafen.utils.Utils;

public class CyberixActivity extends Scanner implements CustomKeyboardFragment.KeyboardViewListener {

    private Button manualEntryButton;
    private Button helpButton;
    /**
     * Last torch status reported by the base class; it holds the int default 0 until
     * onTorchStatusChanged first runs.
     */
    private int lastTorch;
    private FrameLayout keyboardFragmentContainer;
    private PictureButton torchButton;

    /**
     * Set true on every resume and false only by the help button, so leaving for anything else
     * finishes the scanner in onPause.
     */
    private boolean finishOnPause;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        enforceCurrentLocale();

        setContentView(R.layout.cyberix_scanner_layout);

        keyboardFragmentContainer = (FrameLayout) findViewById(R.id.custom_keyboard_fragment_container);

        setupTorchButton();
        setupManualEntryButton();
        setupHelpButton();
    }

    private void enforceCurrentLocale() {
        // Only fetches the localization manager and discards the result; it runs before the layout
        // is inflated and again on each resume.
        TurnInContext.getInstance().getLocalizationManager();
    }

    private void setupTorchButton() {
        torchButton = (PictureButton) findViewById(R.id.button_torch);
        torchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any status other than TORCH_ON, including the initial TORCH_DISABLED, asks for the
                // torch to turn on.
                setTorch(lastTorch == TORCH_ON ? false : true);
            }
        });
    }

    private void setupManualEntryButton() {
        manualEntryButton = (Button) findViewById(R.id.manualEntryButton);

        manualEntryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen-view broadcast is sent before the keyboard appears; ScannerManager's
                // handler for it does nothing.
                LocalBroadcastManager.getInstance(CyberixActivity.this).sendBroadcast(new Intent("MANUAL_ENTRY_SCREEN_VIEW_BROADCAST"));
                addKeyboardFragment();
            }
        });
    }

    private void addKeyboardFragment() {
        addKeyboardFragmentBackgroundColour();
        CustomKeyboardFragment customKeyboardFragment = CustomKeyboardFragment.newInstance();
        customKeyboardFragment.setKeyboardViewListener(this);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // The tag is how removeKeyboardFragment finds this fragment again, and the back stack
        // entry is what onBackPressed counts to tell that the keyboard is shown.
        fragmentTransaction.add(R.id.custom_keyboard_fragment_container, customKeyboardFragment, "CustomKeyboardFragment");
        fragmentTransaction.addToBackStack(null);
        // Allows the commit even after the activity state has been saved, at the cost that this
        // change may be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
        // Disabling both buttons stops a second manual entry click from stacking another keyboard
        // and stops help from opening beneath it.
        setButtonsEnabled(false);
    }

    private void removeKeyboardFragment() {
        CustomKeyboardFragment fragment = (CustomKeyboardFragment) getFragmentManager().findFragmentByTag("CustomKeyboardFragment");
        if (fragment != null) {
            removeKeyboardFragmentBackgroundColour();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commitAllowingStateLoss();
            setButtonsEnabled(true);
        }
    }

    private void addKeyboardFragmentBackgroundColour() {
        keyboardFragmentContainer.setBackgroundColor(CustomKeyboardFragment.BACKGROUND_COLOUR);
    }

    private void removeKeyboardFragmentBackgroundColour() {
        keyboardFragmentContainer.setBackgroundColor(Color.TRANSPARENT);
    }

    private void setButtonsEnabled(boolean enabled) {
        helpButton.setEnabled(enabled);
        manualEntryButton.setEnabled(enabled);
    }

    private void setupHelpButton() {
        helpButton = (Button) findViewById(R.id.helpButton);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so that the pause caused by opening help does not finish the scanner;
                // returning resumes the screen and sets the flag again.
                finishOnPause = false;
                LocalBroadcastManager.getInstance(CyberixActivity.this).sendBroadcast(new Intent("HELP_SCREEN_VIEW_BROADCAST"));
                startActivity(new Intent(CyberixActivity.this, CyberixHelpActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With the keyboard open, Back only pops it and the scanner stays open.
        boolean keyboardShown = getFragmentManager().getBackStackEntryCount() > 0;
        // The count is read before this call because, with the keyboard shown, this call pops that
        // entry, and without one it finishes the screen.
        super.onBackPressed();
        if (!keyboardShown) {
            // This cancel broadcast reaches ScannerManager.onCancelled, which logs it and
            // unregisters.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("SCANNER_CANCELLED_BROADCAST"));
        }
        removeKeyboardFragmentBackgroundColour();
        setButtonsEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Menu key is consumed and does nothing; every other key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_MENU)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onTorchStatusChanged(int torchStatus) {
        lastTorch = torchStatus;

        // TORCH_DISABLED hides the torch button. The latest status is kept for the toggle.
        if (torchStatus == TORCH_DISABLED) {
            torchButton.setVisibility(View.INVISIBLE);
        } else {
            torchButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onVinScanned(String vin, Symbology vinCodeType) {
        // Manual entry passes a null symbology, which goes out as a null SYMBOLOGY_KEY extra;
        // ScannerManager unregisters on this broadcast, so only the first result is forwarded.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("BAR_CODE_SCANNED_BROADCAST").putExtra("BAR_CODE_KEY", vin).putExtra("SYMBOLOGY_KEY", vinCodeType == null ? null : vinCodeType.name()));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        enforceCurrentLocale();
        Utils.appPingShow(this);
        finishOnPause = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.appPingHide(this);

        if (finishOnPause) {
            finish();
        }
    }

    @Override
    public void onKeyboardViewCancelClicked() {
        removeKeyboardFragment();
    }

    @Override
    public void onKeyboardViewOKClicked(String vin) {
        // The manual entry broadcast goes out before the result broadcast; onVinScanned then
        // finishes the screen, and the keyboard is removed last.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("MANUAL_ENTRY_BROADCAST"));
        onVinScanned(vin, null);
        removeKeyboardFragment();
    }
}
