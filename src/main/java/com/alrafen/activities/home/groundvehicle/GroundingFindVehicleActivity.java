/*
 * Adapts the shared find-vehicle screen to the grounding and purchase flows. It reads a process
 * type from the launching intent, relabels the title and the continue button, and passes that type
 * to every service call. A lookup by VIN or by account number stores the found vehicle as the
 * current vehicle, logs an analytics event, then fetches the checklist questions. When the
 * checklist arrives, it clears stored signatures and opens the checklist screen with the same
 * process type.
 */
package com.alrafen.activities.home.groundvehicle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.alrafen.R;
import com.alrafen.activities.signature.SignatureUtils;
import com.alrafen.events.EventNames;
import com.alrafen.model.checklist.response.CheckListResponse;
import com.alrafen.model.error.Error;
import com.alrafen.model.vehicle.Vehicle;
import com.alrafen.services.turnin.listeners.ChecklistResponseListener;
import com.alrafen.services.turnin.listeners.TurnInServiceListener;

public class GroundingFindVehicleActivity extends SpecialBaseFindVehicleActivity {

	/**
	 * There are different intentions of using this activity. Each of these
	 * intentions is identified by an "processType" value, which should be
	 * defined for every intention.
	 */
	public static final String PROCESS_TYPE = "processType";

	/**
	 * Defaults to 0 when the launching intent has no such extra; 0, 1 and 2 are the values the
	 * logging switch names.
	 */
	private int processType;

	@Override
	public void onCreate(Bundle savedInstance) {
		// The superclass sets the content view here, so the view lookups below must come after
		// this call.
		super.onCreate(savedInstance);
		processType = getIntent().getIntExtra(PROCESS_TYPE, 0);
		((TextView) findViewById(R.id.titleView)).setText(getString(R.string.returnAVehicle));
		((Button) findViewById(R.id.continueButton)).setText(getString(R.string.groundVehicleContinueButtonLabel));
	}

	/**
	 * Overrides the superclass lookup so the process type reaches the service; the inherited
	 * continue button handler calls this after it validates the input.
	 */
	@Override
	protected void getVehicle(String vinOrAccountNumber) {

		// Since we're interacting with the service, configuration manager is
		// expected to be available.
		if (getConfigurationManager() == null) {

			displayError(getString(R.string.configsNukedErrorTitle), getString(R.string.configsNukedErrorMessage));

			return;
		}

		// Cancelling the progress dialog cancels the pending service request.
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

		if (isSearchByVIN()) {
			getTurnInService().getAllyVehicleByVin(vinOrAccountNumber, processType, listener);
		} else {
			getTurnInService().getAllyVehicleByAccountNumber(vinOrAccountNumber, processType, listener);
		}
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
		// Stays null if processType is anything other than 0, 1 or 2.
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

		String searchType = isSearchByVIN() ? "VIN" : "Account_Number";

		// After the event name the arguments read as pairs: the process label with "true", the
		// search type with the text as typed in the field (not the vehicle's stored VIN), and
		// "VehicleId" with the vehicle id.
		getEventLoggingManager().logEvent(EventNames.ALLY_LEASE_TURN_IN.getName(), processTypeValue,
				"true", searchType, enterVinOrAccountNumberEditText.getText().toString(),
				"VehicleId", vehicle.getVid());
	}

	@Override
	protected void getChecklistQuestions(Vehicle vehicle) {
		getTurnInService().getChecklistQuestions(vehicle, processType, new ChecklistResponseListener() {

			@Override
			public void onValidationFailure(CheckListResponse response) {
				// Not Expected Response.
			}

			@Override
			public void onSuccess(CheckListResponse checkListResponse) {
				// Closes the dialog opened in getVehicle before moving on; failures go through
				// handleServiceFailure instead.
				dismissProgressDialog();
				// When the user scans a new vehicle, all previous Signatures
				// have to be deleted.
				SignatureUtils.deleteAllSignatures(GroundingFindVehicleActivity.this);

				Intent intent = getActivityFactory().getCheckListActivityIntent(GroundingFindVehicleActivity.this, checkListResponse);
				// Passed on so the checklist screen knows which flow it serves; this activity is
				// not finished, so it stays on the back stack.
				intent.putExtra(PROCESS_TYPE, processType);
				startActivity(intent);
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
