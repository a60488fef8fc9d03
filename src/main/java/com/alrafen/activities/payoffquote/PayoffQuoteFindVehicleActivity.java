/*
 * Reuses the shared vehicle search screen for payoff quotes and relabels its title and continue
 * button. When a vehicle is chosen, getChecklistQuestions asks the turn-in service for that
 * vehicle's checklist. On success it clears stored signatures and opens the payoff quote checklist
 * with the response; a failure goes to the shared service-failure handler.
 */
package com.alrafen.activities.payoffquote;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.alrafen.R;
import com.alrafen.activities.home.groundvehicle.SpecialBaseFindVehicleActivity;
import com.alrafen.activities.signature.SignatureUtils;
import com.alrafen.model.checklist.response.CheckListResponse;
import com.alrafen.model.vehicle.Vehicle;
import com.alrafen.services.turnin.listeners.ChecklistResponseListener;

public class PayoffQuoteFindVehicleActivity extends SpecialBaseFindVehicleActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		TextView titleTextView = (TextView)findViewById(R.id.titleView);
		titleTextView.setText(getString(R.string.payoffQuoteFindVehicleTitle));
		
		Button continueButton = (Button)findViewById(R.id.continueButton);
		continueButton.setText(getString(R.string.payoffQuoteGetQuoteButtonLabel));
	}
	
	@Override
	protected void getChecklistQuestions(Vehicle vehicle)
	{
		getTurnInService().getChecklistQuestions(vehicle, new ChecklistResponseListener()
		{
			@Override
			public void onSuccess(CheckListResponse checkListResponse)
			{
				// The progress dialog is closed before anything else, and signatures are deleted
				// before the checklist starts, so that screen opens without earlier signatures.
				dismissProgressDialog();
				// delete all the old signatures
				SignatureUtils.deleteAllSignatures(PayoffQuoteFindVehicleActivity.this);
				startActivity(getActivityFactory().getPayoffQuoteCheckListActivityIntent(PayoffQuoteFindVehicleActivity.this, checkListResponse));
			}
			
			@Override
			public void onFailure(com.alrafen.model.error.Error error)
			{
				handleServiceFailure(error);
			}
			
			// Confirmation and validation-failure callbacks are left empty, so this flow takes no
			// action on them.
			@Override
			public void onConfirmation(CheckListResponse response)
			{
			}

			@Override
			public void onValidationFailure(CheckListResponse checkListResponse)
			{
			}
		});
	}
}
