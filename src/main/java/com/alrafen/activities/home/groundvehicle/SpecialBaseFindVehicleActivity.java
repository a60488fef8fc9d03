/*
 * Base screen for finding a vehicle: the user picks VIN or account-number search, types a
 * letters-and-digits value or scans a barcode, and presses continue. The text field stays hidden
 * until a search mode is chosen, and the continue button is enabled only while the field holds
 * text. Continue validates the value for the chosen mode and calls getVehicle, which subclasses
 * may override. The default lookup stores the vehicle as the current vehicle and hands it to the
 * abstract getChecklistQuestions. Scanning needs the camera permission, which is requested here
 * and checked again in the permission result callback.
 */
package com.alrafen.activities.home.groundvehicle;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alrafen.R;
import com.alrafen.activities.turnin.BaseTurnInActivity;
import com.alrafen.events.EventNames;
import com.alrafen.model.error.Error;
import com.alrafen.model.vehicle.Vehicle;
import com.alrafen.scanner.listener.ScannerManagerListener;
import com.alrafen.services.turnin.listeners.TurnInServiceListener;
import com.alrafen.utils.Utils;

/**
 * Base Activity for finding a vehicle by VIN or account number.
 *
 */
public abstract class SpecialBaseFindVehicleActivity extends BaseTurnInActivity {

	/**
	 * Request code matched in onRequestPermissionsResult to recognise the camera request.
	 */
	private static final int MY_PERMISSIONS_ACCESS_CAMERA = 1;

	private static final int SEARCH_BY_VIN = 0;
	private static final int SEARCH_BY_ACCOUNT = 1;
	/**
	 * Starts at 0, which is SEARCH_BY_VIN, so isSearchByVIN returns true before any radio choice
	 * is made.
	 */
	private int searchMode;

	private RadioGroup radioGroup;
	/**
	 * Protected so subclasses can read the typed value, for example when logging events.
	 */
	protected EditText enterVinOrAccountNumberEditText;
	private Button continueButton;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		setContentView(R.layout.find_vehicle_activity_special_layout);

		TextView scanVinTextView = (TextView) findViewById(R.id.scanVinView);
		Button scanVinButton = (Button) findViewById(R.id.scanVinButton);
		TextView orTextView = (TextView) findViewById(R.id.orView);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

		enterVinOrAccountNumberEditText = (EditText) findViewById(R.id.enterVinOrAccountNumberEditText);

		continueButton = (Button) findViewById(R.id.continueButton);

		setTextToUpperCase(scanVinTextView);
		setTextToUpperCase(orTextView);

		enterVinOrAccountNumberEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		scanVinButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Without the permission, a user who denied it before gets an error dialog and no
				// new request. Otherwise the system prompt is shown, and the answer arrives in
				// onRequestPermissionsResult.
				if (ContextCompat.checkSelfPermission(SpecialBaseFindVehicleActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

					// It is true if the user has denied the permission before,
					// but here won't be true if the user checked into the box
					// "never ask me again" while attempting the permission.
					if (ActivityCompat.shouldShowRequestPermissionRationale(SpecialBaseFindVehicleActivity.this, Manifest.permission.CAMERA))
						displayError(getString(R.string.cameraPermissionDeniedErrorTitle), getString(R.string.cameraPermissionDeniedErrorMessage));
					else {
						// Request permission
						ActivityCompat.requestPermissions(SpecialBaseFindVehicleActivity.this, new String[] { Manifest.permission.CAMERA },
								MY_PERMISSIONS_ACCESS_CAMERA);
					}

				} else {
					accessCamera();
				}
			}
		});

		// Initially, the 'Enter VIN' option is not shown, so the user will have
		// to make a choice. The user may use the keyboard or the scan button.
		enterVinOrAccountNumberEditText.setVisibility(View.GONE);

		// Disabled until the field receives text; the watcher below keeps it in step afterwards.
		setContinueButtonEnabled(false);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (checkedId == R.id.vin) {

					// Both choices only record the mode and show the field; switching modes keeps
					// any text already typed.
					searchMode = SEARCH_BY_VIN;
					enterVinOrAccountNumberEditText.setVisibility(View.VISIBLE);

				} else if (checkedId == R.id.account) {

					searchMode = SEARCH_BY_ACCOUNT;
					enterVinOrAccountNumberEditText.setVisibility(View.VISIBLE);
				}
			}
		});

		enterVinOrAccountNumberEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editable) {
				// Enabled for any non-empty text; emptying the field disables the button again.
				setContinueButtonEnabled(!(editable.length() <= 0));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		// Rejects the whole insertion by returning an empty replacement if any inserted character
		// is not a letter or digit; returning null keeps the input unchanged. Pasting "AB-12"
		// inserts nothing, while "AB12" goes in.
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Character.isLetterOrDigit(source.charAt(i))) {
						return "";
					}
				}

				return null;
			}
		};

		// setFilters replaces the field's filter list with this single filter.
		enterVinOrAccountNumberEditText.setFilters(new InputFilter[] { filter });

		setContinueButtonListener();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case MY_PERMISSIONS_ACCESS_CAMERA:
			// An empty result array means the request was interrupted; a denial falls through with
			// no action.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				accessCamera();
			}
			break;
		}
	}

	/**
	 * Shared by the direct click path and the permission callback; it dismisses the keyboard
	 * before the scanner starts.
	 */
	protected void accessCamera() {
		if (getEventLoggingManager() != null) {
			getEventLoggingManager().logEvent(EventNames.SCAN_BUTTON_PRESSED.getName());
		}

		dismissKeyboard();
		scanButtonClick();
	}

	/**
	 * Validates the entered VIN or account number on "continue" and looks up
	 * the vehicle.
	 */
	protected void setContinueButtonListener() {
		continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				String vinOrAccount = enterVinOrAccountNumberEditText.getText().toString();

				// Validation depends on the mode: Utils.isValidVIN for VINs and isValidAccount for
				// accounts. The input filter allows letters, so an account value containing
				// letters is caught here.
				if (isSearchByVIN()) {

					if (!Utils.isValidVIN(vinOrAccount)) {

						displayError(getString(R.string.error), getString(R.string.pleaseEnterValidVinToContinue));

					} else {

						// Virtual dispatch reaches a subclass override of getVehicle when one
						// exists.
						getVehicle(vinOrAccount);
					}

				} else {

					if (!isValidAccount(vinOrAccount)) {

						displayError(getString(R.string.error), getString(R.string.pleaseEnterAccountUsingOnlyNumbers));

					} else {

						getVehicle(vinOrAccount);
					}
				}
			}
		});
	}

	/**
	 * False for null or empty input; otherwise only ASCII digits pass, so "12345" is valid and
	 * "12A45" is not.
	 */
	protected boolean isValidAccount(String account) {

		if (TextUtils.isEmpty(account)) {
			return false;
		}

		return account.matches("[0-9]+");
	}

	private void scanButtonClick() {

		if (getScannerManager() == null) {
			displayError(getString(R.string.configsNukedErrorTitle), getString(R.string.configsNukedErrorMessage));
			return;
		}

		getScannerManager().startScanner(this, new ScannerManagerListener() {

			@Override
			public void onBarcodeScanned(String barcode, String type) {
				// Checking the VIN option fires the radio listener, which sets VIN mode and shows
				// the field before the scanned code is placed in it.
				radioGroup.check(R.id.vin);
				enterVinOrAccountNumberEditText.setText(barcode);
				if (getEventLoggingManager() != null) {
					getEventLoggingManager().logEvent(EventNames.VEHICLE_SEARCH_SCREEN.getName());
				}
			}
		});
	}

	/**
	 * Same style lookup as the options screen. TypedArray index 0 is textColor and index 1 is
	 * background, each getColor falls back to the given colour when the style lacks the attribute,
	 * and the array is recycled at the end.
	 */
	private void setContinueButtonEnabled(boolean enabled) {
		continueButton.setEnabled(enabled);

		// Sorted by id, as obtainStyledAttributes requires: textColor comes before background.
		int[] attrs = new int[] { android.R.attr.textColor, android.R.attr.background };
		TypedArray ta;

		int background;
		int textColor;

		if (enabled) {

			// Set the enabled look to the button

			ta = obtainStyledAttributes(R.style.specialContinueButtonEnabled, attrs);
			background = ta.getColor(1, Color.BLUE);
			textColor = ta.getColor(0, Color.WHITE);

		} else {

			// Set the disabled look to the button

			ta = obtainStyledAttributes(R.style.specialContinueButtonDisabled, attrs);
			background = ta.getColor(1, Color.LTGRAY);
			textColor = ta.getColor(0, Color.DKGRAY);
		}

		continueButton.setBackgroundColor(background);
		continueButton.setTextColor(textColor);
		ta.recycle();
	}

	/**
	 * Retrieve the vehicle info from the service.
	 */
	protected void getVehicle(String vinOrAccountNumber) {

		// Since we're interacting with the service, config manager is expected
		// to be available.
		if (getConfigurationManager() == null) {

			// With no configuration manager, this shows the error and returns before any dialog
			// opens or any request is sent.
			displayError(getString(R.string.configsNukedErrorTitle), getString(R.string.configsNukedErrorMessage));

			return;
		}

		displayProgressDialog(getString(R.string.searchingForVehicle), new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				getTurnInService().cancelCurrentRequest();
			}
		});

		TurnInServiceListener<Vehicle> listener = new TurnInServiceListener<Vehicle>() {
			@Override
			public void onSuccess(Vehicle vehicle) {
				// Stored under "currentVehicle" before the checklist fetch, so later screens can
				// read it.
				getConfigurationManager().setObject("currentVehicle", vehicle);
				getChecklistQuestions(vehicle);
			}

			@Override
			public void onFailure(Error error) {
				handleServiceFailure(error);
			}
		};

		if (isSearchByVIN()) {
			// This lookup passes no process type, unlike the override in the grounding subclass.
			getTurnInService().getAllyVehicleByVin(vinOrAccountNumber, listener);
		} else {
			getTurnInService().getAllyVehicleByAccountNumber(vinOrAccountNumber, listener);
		}
	}

	protected abstract void getChecklistQuestions(Vehicle vehicle);

	protected void setTextToUpperCase(TextView textview) {
		// Upper-cases using the default locale.
		String text = textview.getText().toString().toUpperCase();
		textview.setText(text);
	}

	protected String getVinOrAccountNumberText() {
		return enterVinOrAccountNumberEditText.getText().toString();
	}

	protected boolean isSearchByVIN() {
		return searchMode == SEARCH_BY_VIN;
	}
}
