/*
 * Runs the vehicle search step of turn-in. The user types a VIN or an account number, or scans a
 * barcode whose result fills the VIN field. Valid input leads to getVehicle, which shows a
 * cancellable progress dialog, queries the turn-in service and, on success, opens the
 * confirm-vehicle screen. onCreate registers a language listener and a broadcast receiver that
 * clears both fields when "VEHICLE_GROUNDED_BROADCAST" arrives, and onDestroy removes both. The
 * website and TradeRev buttons depend on configuration, and back press logs out.
 */
package com.alrafen.activities.turnin;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.adobe.marketing.mobile.MobileCore;
import com.alrafen.R;
import com.alrafen.activities.belritra.BelritraActivity;
import com.alrafen.events.EventNames;
import com.alrafen.localization.LocalizationManager;
import com.alrafen.model.vehicle.Vehicle;
import com.alrafen.services.integration.IntegrationService;
import com.alrafen.services.integration.partners.impl.TradeRevPartner;
import com.alrafen.services.turnin.listeners.TurnInServiceListener;
import com.alrafen.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements LanguageChangedListener so that languageChanged can reapply the label texts while the
 * screen stays open.
 */
public class FindVehicleActivity extends BaseTurnInActivity implements LocalizationManager.LanguageChangedListener
{
    private EditText vinEditText;
    private EditText accountNumberEditText;
    private IntegrationService integrationService;
    /**
     * Non-null exactly while registered. listenForVehicleGrounding uses it to avoid registering
     * twice, and onDestroy uses it to unregister once and then null it.
     */
    private BroadcastReceiver vehicleGroundedReceiver;

    /**
     * Request code sent with the camera permission request. Scanner results use request code 0
     * instead.
     */
    private static final int MY_PERMISSIONS_ACCESS_CAMERA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // With no configuration manager the method stops before setContentView, so no views,
        // listeners or receiver exist. onResume then reports the deleted configuration, and
        // onDestroy's null checks keep teardown from failing.
        if (getConfigurationManager() == null)
        {
            return;
        }

        setContentView(R.layout.find_vehicle_activity_layout);

        // Used only by handleTradeRevAction to check, launch or show the partner app.
        integrationService = getServiceFactory().createIntegrationService();

        vinEditText = (EditText) findViewById(R.id.vinEditText);
        accountNumberEditText = (EditText) findViewById(R.id.accountNumberEditText);

        // prevent people from entering fullscreen mode when in landscape
        vinEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        accountNumberEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        Button turnInVehicleButton = (Button) findViewById(R.id.turnInVehicleButton);
        turnInVehicleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String vin = vinEditText.getText().toString();
                String accountNumber = accountNumberEditText.getText().toString();

                // Exactly one of the two fields must be filled. Both empty or both filled is
                // rejected. A VIN such as "ABC" with an empty account fails the VIN check, while
                // an empty VIN with account "123" passes all three checks and reaches getVehicle.
                if (TextUtils.isEmpty(vin) && TextUtils.isEmpty(accountNumber))
                {
                    // No VIN or account number entered, notify and bail
                    displayError(getString(R.string.error), getString(R.string.pleaseEnterVinOrAccount));
                }
                else if (!TextUtils.isEmpty(vin) && !TextUtils.isEmpty(accountNumber))
                {
                    // Both VIN and account number entered, notify and bail
                    displayError(getString(R.string.error), getString(R.string.pleaseEnterVinOrAccountNotBoth));
                }
                else if (!Utils.isValidVIN(vin) && TextUtils.isEmpty(accountNumber))
                {
                    // Invalid VIN, notify and bail.
                    // NOTE: We have to check for an empty account number here, otherwise a search by account
                    // number alone would be rejected as an invalid VIN.
                    displayError(getString(R.string.error), getString(R.string.pleaseEnterValidVin));
                }
                else
                {
                    getVehicle();
                }
            }
        });

        Button websiteButton = (Button) findViewById(R.id.websiteButton);
        // The button gets a click handler only for a non-null, non-empty URL; otherwise it is
        // removed from the layout with GONE.
        if (getConfigurationManager().getMobileWebSiteUrl() != null && getConfigurationManager().getMobileWebSiteUrl().length() > 0)
        {
            websiteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    goToWebsite();
                }
            });
        }
        else
        {
            websiteButton.setVisibility(View.GONE);
        }

        Button tradeRevButton = (Button) findViewById(R.id.tradeRevButton);

        // The TradeRev button is made visible and wired only for GMF Canada; in other cases its
        // layout visibility is left untouched.
        if (getConfigurationManager().isGMFCanada())
        {
            tradeRevButton.setVisibility(View.VISIBLE);
            tradeRevButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    handleTradeRevAction();
                }
            });
        }

        Button scanButton = (Button) findViewById(R.id.scanButton);
        scanButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Three paths: if the permission is granted, open the scanner; if it was denied
                // before and Android asks for a rationale, only show an error dialog; otherwise
                // ask the system with MY_PERMISSIONS_ACCESS_CAMERA.
                if (ContextCompat.checkSelfPermission(FindVehicleActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                {
                    // Request permission if android.permission.CAMERA is not granted
                    if (ActivityCompat.shouldShowRequestPermissionRationale(FindVehicleActivity.this, Manifest.permission.CAMERA))
                    {
                        // If the user has denied the permission previously
                        displayError(getString(R.string.cameraPermissionDeniedErrorTitle) , getString(R.string.cameraPermissionDeniedErrorMessage));
                    }
                    else
                    {
                        ActivityCompat.requestPermissions(FindVehicleActivity.this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_ACCESS_CAMERA);
                    }
                }
                else {
                    // Permission is granted, access camera
                    accessCamera();
                }
            }
        });

        // Paired with removeLanguageChangedListener in onDestroy.
        getLocalizationManager().addLanguageChangedListener(this);

        getEventLoggingManager().logEvent(EventNames.VEHICLE_SEARCH_SCREEN.getName());

        listenForVehicleGrounding();

        // Analytics page view sent only for GMF configurations, with the screen name as the single
        // parameter.
        if (getConfigurationManager().isGMF())
        {
            Map<String, String> params = new HashMap<String, String>();
            params.put("screenName", "Finding Vehicle");
            MobileCore.trackState("gmfdsapp.pageView", params);
        }

    }
    /**
     * Logs the scan event when a logging manager exists and hides the keyboard. It then starts
     * BelritraActivity with request code 0, which onActivityResult matches to put the scanned
     * barcode into the VIN field.
     */
    protected void accessCamera()
    {
        if (getEventLoggingManager() != null)
        {
            getEventLoggingManager().logEvent(EventNames.SCAN_BUTTON_PRESSED.getName());
        }

        // dismiss keyboard
        dismissKeyboard();

        Intent cameraIntent = new Intent(this, BelritraActivity.class);
        startActivityForResult(cameraIntent, 0);
    }

    @Override
    protected void onResume()
    {
        // Runs on every return to the screen. A missing configuration manager produces an error
        // dialog; otherwise the configuration is reset each time.
        super.onResume();

        // Check if the app configurations were deleted.
        if (getConfigurationManager() == null)
        {
            displayError(getString(R.string.configsNukedErrorTitle), getString(R.string.configsNukedErrorMessage));
        }
        else
        {
            // Reset the configurations
            getConfigurationManager().reset();
        }
    }

    /**
     * Registers at most once per activity instance. The receiver clears both inputs so a later
     * search starts empty.
     */
    private void listenForVehicleGrounding()
    {
        // Don't duplicate
        if (vehicleGroundedReceiver != null)
        {
            return;
        }

        vehicleGroundedReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Clear edit text boxes for VIN and Account Number because a vehicle was grounded and these need reset
                vinEditText.setText("");
                accountNumberEditText.setText("");
            }
        };

        registerReceiver(vehicleGroundedReceiver, new IntentFilter("VEHICLE_GROUNDED_BROADCAST"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful result for request code 0 fills the VIN, taken from the "barcode"
        // extra. Cancelled or other results leave both fields as they are.
        if (resultCode == Activity.RESULT_OK && requestCode == 0)
        {
            vinEditText.setText(data.getExtras().getString("barcode"));
        }
    }

    @Override
    protected void onDestroy()
    {
        // Unregisters here because registerReceiver in listenForVehicleGrounding was tied to this
        // activity's lifetime.
        super.onDestroy();

        if (getLocalizationManager() != null)
        {
            getLocalizationManager().removeLanguageChangedListener(this);
        }

        if (vehicleGroundedReceiver != null)
        {
            unregisterReceiver(vehicleGroundedReceiver);
            vehicleGroundedReceiver = null;
        }
    }

    private void getVehicle()
    {
        // Cancelling the dialog (for example with back) cancels the in-flight turn-in request, so
        // no listener callback is expected afterwards.
        displayProgressDialog(getString(R.string.searchingForVehicle), new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                getTurnInService().cancelCurrentRequest();
            }
        });

        TurnInServiceListener<Vehicle> serviceListener = new TurnInServiceListener<Vehicle>()
        {
            @Override
            public void onSuccess(Vehicle vehicle)
            {
                // Dismisses the dialog before starting the confirm screen. Failures go to the
                // shared handleServiceFailure.
                dismissProgressDialog();
                confirmVehicle(vehicle);
            }

            @Override
            public void onFailure(com.alrafen.model.error.Error error)
            {
                handleServiceFailure(error);
            }
        };

        String vin = vinEditText.getText().toString();
        String accountNumber = accountNumberEditText.getText().toString();

        // The fields are read again at request time. Because the click checks allow only one
        // filled field, a non-empty VIN means a VIN search; otherwise the account number is used.
        if (!TextUtils.isEmpty(vin))
        {
            getTurnInService().getVehicleByVin(vin, serviceListener);
        }
        else
        {
            getTurnInService().getVehicleByAccountNumber(accountNumber, serviceListener);
        }
    }

    private void confirmVehicle(Vehicle vehicle)
    {
        // The activity factory builds the intent carrying the found vehicle, and this screen stays
        // on the back stack.
        Intent intent = getActivityFactory().getConfirmVehicleActivityIntent(this, vehicle);
        startActivity(intent);
    }

    @Override
    public boolean showSettingsMenuOption()
    {
        // Returning true opts this screen into the settings menu option.
        return true;
    }

    @Override
    public void languageChanged()
    {
        // Reloads each static label and both button captions from the current resources. The typed
        // VIN and account number are left as entered.
        TextView turnInStep1TextView = (TextView) findViewById(R.id.turnInStep1TextView);
        turnInStep1TextView.setText(getString(R.string.turnInStep1));

        TextView enterVinOrAccountTextView = (TextView) findViewById(R.id.enterVinOrAccountTextView);
        enterVinOrAccountTextView.setText(getString(R.string.enterVinOrAccount));

        TextView vinTextView = (TextView) findViewById(R.id.vinTextView);
        vinTextView.setText(getString(R.string.vin));

        TextView scanButton = (TextView) findViewById(R.id.scanButton);
        scanButton.setText(getString(R.string.scan));

        TextView orTextView = (TextView) findViewById(R.id.orTextView);
        orTextView.setText(getString(R.string.or));

        TextView accountNumberTextView = (TextView) findViewById(R.id.accountNumberTextView);
        accountNumberTextView.setText(getString(R.string.accountNumber));

        Button turnInVehicleButton = (Button) findViewById(R.id.turnInVehicleButton);
        turnInVehicleButton.setText(getString(R.string.turnInVehicle));
    }

    @Override
    public void onBackPressed()
    {
        // Back does not simply close the screen; it calls logout.
        logout();
    }

    private void handleTradeRevAction()
    {
        // The partner is built from the current user's login name and password. If the partner app
        // is installed it is launched; otherwise its store page is shown.
        TradeRevPartner tradeRevPartner = new TradeRevPartner(getConfigurationManager().getCurrentUser().getLoginName(), getConfigurationManager().getCurrentUser().getPassword());

        if (integrationService.isAppInstalled(tradeRevPartner, this))
        {
            integrationService.launchApp(tradeRevPartner, this);
        }
        else
        {
            integrationService.showInStore(tradeRevPartner, this);
        }
    }
}
