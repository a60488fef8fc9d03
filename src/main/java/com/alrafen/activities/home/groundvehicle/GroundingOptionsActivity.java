/*
 * Lets the user choose between grounding a vehicle and buying it for dealer inventory or for
 * resale to the lessee, and stores the choice as process type 0, 1 or 2. The continue button stays
 * disabled until a choice is made, and the two purchase choices also reveal a styled link to the
 * payoff quote search. If the launching intent carries a "vin" extra, continue looks the vehicle
 * up directly, logs it, fetches its checklist and replaces this screen with the checklist screen.
 * Otherwise continue opens GroundingFindVehicleActivity with the chosen process type.
 */
package com.alrafen.activities.home.groundvehicle;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alrafen.R;
import com.alrafen.activities.signature.SignatureUtils;
import com.alrafen.activities.turnin.BaseTurnInActivity;
import com.alrafen.events.EventNames;
import com.alrafen.model.checklist.response.CheckListResponse;
import com.alrafen.model.error.Error;
import com.alrafen.model.vehicle.Vehicle;
import com.alrafen.services.turnin.listeners.ChecklistResponseListener;
import com.alrafen.services.turnin.listeners.TurnInServiceListener;

/**
 * Activity that shows the 3 options for the grounding process.
 */
public class GroundingOptionsActivity extends BaseTurnInActivity {
	private TextView extraTextWithLink;
	private Button continueButton;
	private int processType;
	/**
	 * Null unless the launching intent supplied a "vin" extra; this decides which path the
	 * continue button takes.
	 */
	private String vin;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		vin = getIntent().getStringExtra("vin");

		setContentView(R.layout.grounding_options_activity_special_layout);

		((TextView) findViewById(R.id.titleView)).setText(getString(R.string.returnAVehicle));

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.whatToDoRadioGroup);

		extraTextWithLink = (TextView) findViewById(R.id.extraTextWithLink);
		// The link is hidden and the button disabled because no option is checked yet, so the
		// default processType of 0 cannot be sent before the user chooses.
		setExtraTextWithLinkEnabled(false);

		continueButton = (Button) findViewById(R.id.continueButton);
		setContinueButtonEnabled(false);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each branch sets processType and the link visibility and enables continue; a
				// checkedId that matches none of them leaves everything unchanged.
				if (checkedId == R.id.groundVehicle) {

					processType = 0;

					setExtraTextWithLinkEnabled(false);
					setContinueButtonEnabled(true);

				} else if (checkedId == R.id.purchaseForInventory) {

					processType = 1;

					setExtraTextWithLinkEnabled(true);
					setContinueButtonEnabled(true);

				} else if (checkedId == R.id.purchaseForResale) {

					processType = 2;

					setExtraTextWithLinkEnabled(true);
					setContinueButtonEnabled(true);
				}
			}
		});

		setExtraTextWithLinkLookAndFeel();

		extraTextWithLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The link leaves this flow and opens the payoff quote search.
				startActivity(getActivityFactory().getPayoffQuoteFindVehicleActivityIntent(GroundingOptionsActivity.this));
			}
		});

		continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (vin != null) {

					// The VIN is already known, so look up the vehicle
					// directly.

					getVehicle(vin);

				} else {

					// Open the find vehicle activity requesting a VIN number.

					Intent findVehicleIntent = new Intent(GroundingOptionsActivity.this, GroundingFindVehicleActivity.class);
					// The find-vehicle screen reads this extra in its onCreate and falls back to 0
					// without it.
					findVehicleIntent.putExtra(GroundingFindVehicleActivity.PROCESS_TYPE, processType);
					startActivity(findVehicleIntent);
				}
			}
		});
	}

	/**
	 * Builds the text as the unlinked start, a space, then the linked end, and styles only the
	 * part after the start. For example, with "Need a quote?" (13 chars) and "Tap here", the full
	 * text has 22 chars and the spans cover 13..22, which is the space plus "Tap here".
	 */
	private void setExtraTextWithLinkLookAndFeel() {

		String extraTextUnlinkedStart = getString(R.string.extraTextUnlinkedStart);
		String extraTextLinkedEnd = getString(R.string.extraTextLinkedEnd);

		// Create a SpannableString, and append the proper styles to it, then
		// set it as the text for the TextView.

		String pureText = extraTextUnlinkedStart + " " + extraTextLinkedEnd;
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(pureText);

		int start = extraTextUnlinkedStart.length();
		int end = pureText.length();

		CharacterStyle linkStyle = new ForegroundColorSpan(getResources().getColor(R.color.specialLinkedTextColour));
		CharacterStyle normalStyle = new StyleSpan(Typeface.NORMAL);

		// INCLUSIVE_INCLUSIVE makes text inserted at either edge of the span take on its style.
		spannableStringBuilder.setSpan(linkStyle, start, end,
				SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);

		spannableStringBuilder.setSpan(normalStyle, start, end,
				SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);

		extraTextWithLink.setText(spannableStringBuilder);
	}

	private void setExtraTextWithLinkEnabled(boolean enabled) {
		if (enabled) {
			extraTextWithLink.setVisibility(View.VISIBLE);
		} else {
			extraTextWithLink.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the text colour and background from one of two styles. TypedArray index 0 is textColor
	 * and index 1 is background, matching the attrs order, and the second argument of getColor is
	 * the fallback when the style lacks that attribute.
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
		// The TypedArray is recycled after its last read and must not be used afterwards.
		ta.recycle();
	}

	/**
	 * Reached only when a VIN came in the intent, so it always searches by VIN, with the chosen
	 * process type.
	 */
	private void getVehicle(String vin) {

		displayProgressDialog(getString(R.string.searchingForVehicle), new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				getTurnInService().cancelCurrentRequest();
			}
		});

		TurnInServiceListener<Vehicle> listener = new TurnInServiceListener<Vehicle>() {
			@Override
			public void onSuccess(Vehicle vehicle) {
				confirmVehicle(vehicle);
			}

			@Override
			public void onFailure(Error error) {
				handleServiceFailure(error);
			}
		};

		getTurnInService().getAllyVehicleByVin(vin, processType, listener);
	}

	private void confirmVehicle(Vehicle vehicle) {
		getConfigurationManager().setObject("currentVehicle", vehicle);
		logEventsForVehicle(vehicle);
		getChecklistQuestions(vehicle);
	}

	/**
	 * Log events analytics.
	 * 
	 * @param vehicle
	 */
	private void logEventsForVehicle(Vehicle vehicle) {
		String processTypeValue = null;

		switch (processType) {
		case 0:
			processTypeValue = "Ground_vehicle";
			break;
		case 1:
			processTypeValue = "Purchase_vehicle_for_dealer_inventory";
			break;
		case 2:
			processTypeValue = "Purchase_vehicle_for_resale_to_lessee";
			break;
		}

		// Unlike the find-vehicle screen, this logs the VIN stored on the returned vehicle, under
		// the fixed key "VIN".
		getEventLoggingManager()
				.logEvent(EventNames.ALLY_LEASE_TURN_IN.getName(), processTypeValue, "true",
						"VIN", vehicle.getVin(), "VehicleId", vehicle.getVid());
	}

	protected void getChecklistQuestions(Vehicle vehicle) {
		getTurnInService().getChecklistQuestions(vehicle, processType, new ChecklistResponseListener() {

			@Override
			public void onValidationFailure(CheckListResponse response) {
				// Not Expected Response.
			}

			@Override
			public void onSuccess(CheckListResponse checkListResponse) {
				dismissProgressDialog();
				// Signatures stored for an earlier vehicle are cleared before the new checklist
				// starts.
				SignatureUtils.deleteAllSignatures(GroundingOptionsActivity.this);

				Intent intent = getActivityFactory().getCheckListActivityIntent(GroundingOptionsActivity.this, checkListResponse);
				intent.putExtra(GroundingFindVehicleActivity.PROCESS_TYPE, processType);
				startActivity(intent);
				// Finishing removes the options screen, so going back from the checklist skips it.
				finish();
			}

			@Override
			public void onFailure(Error error) {
				handleServiceFailure(error);
			}

			@Override
			public void onConfirmation(CheckListResponse response) {
				// Not Expected Response.
			}
		});
	}
}
