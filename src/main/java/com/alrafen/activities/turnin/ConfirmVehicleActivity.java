/*
 * Displays the vehicle passed in through the turn-in context and asks the user to confirm it
 * before a turn-in checklist is fetched. When the isGMF check holds and the vehicle has body
 * types, a spinner lets the user pick one. Its position is mapped back onto the vehicle's body
 * type list, and a body type is then required before the checklist can be requested. Confirming
 * stores the vehicle in the configuration manager, fetches the checklist questions through the
 * turn-in service, clears old signatures and opens the checklist screen. A condition report is
 * opened from the configuration manager's cached copy when one exists, and downloaded otherwise.
 */
package com.alrafen.activities.turnin;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.adobe.marketing.mobile.MobileCore;
import com.alrafen.R;
import com.alrafen.activities.signature.SignatureUtils;
import com.alrafen.events.EventNames;
import com.alrafen.model.checklist.response.CheckListResponse;
import com.alrafen.model.conditionreport.ConditionReport;
import com.alrafen.model.vehicle.Vehicle;
import com.alrafen.model.vehicle.VehicleBodyType;
import com.alrafen.services.turnin.listeners.ChecklistResponseListener;
import com.alrafen.services.turnin.listeners.TurnInServiceListener;
import com.alrafen.utils.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * The confirmation vehicle activity.
 *
 */
public class ConfirmVehicleActivity extends BaseTurnInActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Taken from the turn-in context's pass-through object. The spinner sets its body type, and
     * the yes button stores it under "currentVehicle".
     */
    private Vehicle vehicle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vehicle = (Vehicle) getTurnInContext().getPassThroughObject();
        // Configs will be nuked in the event of a user's forced signout, its only important to be aware if we're about to trainwreck
        if (vehicle == null) {
            // Returns before setContentView, so no layout or listeners are set up when no vehicle
            // was passed through.
            displayError(getString(R.string.configsNukedErrorTitle), getString(R.string.configsNukedErrorMessage));
            return;
        }

        setContentView(R.layout.confirm_vehicle_activity_layout);

        TextView vinTextView = (TextView) findViewById(R.id.vinTextView);
        TextView yearTextView = (TextView) findViewById(R.id.yearTextView);
        TextView makeTextView = (TextView) findViewById(R.id.makeTextView);
        TextView modelTextView = (TextView) findViewById(R.id.modelTextView);
        TextView colorTextView = (TextView) findViewById(R.id.colorTextView);
        Spinner bodyTypeSpinner = (Spinner) findViewById(R.id.bodyTypeSpinner);
        TextView lesseeNameTextView = (TextView) findViewById(R.id.lesseeNameTextView);

        vinTextView.setText(vehicle.getVin());
        // Converted to a String because TextView.setText(int) would treat the year as a string
        // resource id.
        yearTextView.setText(Integer.toString(vehicle.getYear()));
        makeTextView.setText(vehicle.getMake());
        modelTextView.setText(vehicle.getModel());
        colorTextView.setText(vehicle.getColor());

        // The body type and lessee rows are hidden unless isGMF holds and the body type list is
        // non-empty. In that case the spinner is never wired, and the vehicle's body type is left
        // as it came in.
        if (!this.getConfigurationManager().isGMF() || vehicle.getBodyTypeList() == null || vehicle.getBodyTypeList().size() <= 0) {
            findViewById(R.id.bodyTypeRow).setVisibility(View.GONE);
            findViewById(R.id.lesseeNameRow).setVisibility(View.GONE);
        } else {
            String requiredStr = getString(R.string.requiredParentheses);
            // Index 0 of the spinner holds the header string, so each spinner position is one more
            // than the matching index in the body type list.
            String[] bodyTypeNames = convertBodyTypeList2Array(requiredStr, vehicle.getBodyTypeList());
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bodyTypeNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bodyTypeSpinner.setAdapter(adapter); // set the adapter to provide layout of rows and content
            bodyTypeSpinner.setOnItemSelectedListener(this);

            lesseeNameTextView.setText(vehicle.getLesseeName());

            // change layout params to widen out the drop-down to full width of parent layout
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The first four rows get 5dp margins with a 15dp bottom margin. The color and body
            // type rows get a 9dp bottom margin instead.
            int marg = Utils.dpsToPixels(5, this);
            params.setMargins(marg, marg, marg, Utils.dpsToPixels(15, this));
            findViewById(R.id.vinRow).setLayoutParams(params);
            findViewById(R.id.yearRow).setLayoutParams(params);
            findViewById(R.id.makeRow).setLayoutParams(params);
            findViewById(R.id.modelRow).setLayoutParams(params);
            LinearLayout.LayoutParams lastRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lastRowParams.setMargins(marg, marg, marg, Utils.dpsToPixels(9, this));
            findViewById(R.id.colorRow).setLayoutParams(lastRowParams);
            findViewById(R.id.bodyTypeRow).setLayoutParams(lastRowParams);
        }

        // Inspection rows are filled only when the vehicle has an inspection URL and one of the
        // three brand checks holds; otherwise all four rows are hidden.
        if (hasConditionReport() && (getConfigurationManager().isKia() || getConfigurationManager().isHyundai()
                || getConfigurationManager().isSetf())) {
            TextView frameDamageTextView = (TextView) findViewById(R.id.frameDamageTextView);
            TextView odometerProblemTextView = (TextView) findViewById(R.id.odometerProblemTextView);
            TextView inspectionMileageTextView = (TextView) findViewById(R.id.inspectionMileageTextView);
            TextView inspectionCompleteTextView = (TextView) findViewById(R.id.inspectionCompleteTextView);

            frameDamageTextView.setText(convertBoolean(vehicle.isFrameDamaged()));
            // Shows the odometer problem description when a problem is flagged, and the "functions
            // properly" string otherwise.
            odometerProblemTextView.setText(vehicle.hasOdometerProblem() ? vehicle.getOdometerProblemDesc() : getString(R.string.functionsProperly));
            inspectionMileageTextView.setText(Integer.toString(vehicle.getInspectionMileage()));
            inspectionCompleteTextView.setText(convertBoolean(vehicle.isInspectionCompleted()));
        } else {
            findViewById(R.id.frameDamageRow).setVisibility(View.GONE);
            findViewById(R.id.odometerProblemRow).setVisibility(View.GONE);
            findViewById(R.id.inspectionMileageRow).setVisibility(View.GONE);
            findViewById(R.id.inspectionCompleteRow).setVisibility(View.GONE);
        }

        Button yesButton = (Button) findViewById(R.id.yesButton);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the checklist request, including any body type chosen in the
                // spinner.
                getConfigurationManager().setObject("currentVehicle", vehicle);
                getChecklistQuestions(vehicle);
            }
        });

        Button noButton = (Button) findViewById(R.id.noButton);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button viewConditionReportButton = (Button) findViewById(R.id.viewConditionReportButton);
        // The condition report button is hidden when the vehicle has no inspection URL.
        if (!hasConditionReport()) {
            viewConditionReportButton.setVisibility(View.GONE);
        } else {
            viewConditionReportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadConditionReport();
                }
            });
        }

        getEventLoggingManager().logEvent(EventNames.VEHICLE_CONFIRMATION_SCREEN.getName());
        if (getConfigurationManager().isGMF()) {
            HashMap<String, String> contextData = new HashMap<String, String>();
            contextData.put("screenName", "Vehicle Confirmation");
            MobileCore.trackState("gmfdsapp.pageView", contextData);
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        String bodyType = null;
        // For example, with body types [A, B] the spinner shows [header, A, B]. Position 0 leaves
        // bodyType null, position 2 maps to list index 1 and yields B's key, and any out-of-range
        // position also gives null.
        if (position > 0 && position <= vehicle.getBodyTypeList().size()) {
            // Gets the selected VehicleBodyType
            VehicleBodyType vehicleBodyType = vehicle.getBodyTypeList().get(position - 1);
            bodyType = vehicleBodyType.getKey();
        }
        // Selecting the header again sets the body type back to null, which blocks the checklist
        // request under isGMF.
        vehicle.setBodyType(bodyType);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Returns null for a null or empty list, but onCreate calls this only after checking that the
     * list is non-empty.
     */
    private String[] convertBodyTypeList2Array(String headerStr, List<VehicleBodyType> bodyTypeList) {
        if (bodyTypeList == null || bodyTypeList.size() == 0) {
            return null;
        }

        String[] content = new String[bodyTypeList.size() + 1];
        content[0] = headerStr; // e.g. "(required)"
        for (int i = 0; i < bodyTypeList.size(); i++) {
            content[i + 1] = bodyTypeList.get(i).getValue();
        }

        return content;
    }

    private boolean hasConditionReport() {
        // A condition report counts as available whenever the inspection URL is neither null nor
        // empty.
        return !TextUtils.isEmpty(vehicle.getInspectionUrl());
    }

    private void downloadConditionReport() {
        // A report cached under "conditionReport" opens directly; otherwise it is downloaded
        // behind a cancellable progress dialog.
        ConditionReport conditionReport = (ConditionReport) getConfigurationManager().getObject("conditionReport");
        if (conditionReport != null) {
            startActivity(getActivityFactory().getConditionReportActivityIntent(this, conditionReport));
        } else {
            displayProgressDialog(getString(R.string.downloadingConditionReport), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getTurnInService().cancelCurrentRequest();
                }
            });

            getTurnInService().getConditionReport(vehicle, new TurnInServiceListener<ConditionReport>() {

                @Override
                public void onSuccess(ConditionReport conditionReport) {
                    dismissProgressDialog();
                    // Caches the downloaded report, so later taps open it without another request.
                    getConfigurationManager().setObject("conditionReport", conditionReport);
                    startActivity(getActivityFactory().getConditionReportActivityIntent(ConfirmVehicleActivity.this, conditionReport));
                }

                @Override
                public void onFailure(com.alrafen.model.error.Error error) {
                    handleServiceFailure(error);
                }

            });
        }
    }

    private void getChecklistQuestions(Vehicle vehicle) {

        // The request goes ahead unless isGMF holds and no body type is set. Under isGMF with no
        // body type list, the spinner is not wired, so this passes only if the vehicle already
        // carried a body type.
        if (!this.getConfigurationManager().isGMF() || vehicle.getBodyType() != null) {
            displayProgressDialog(getString(R.string.gettingQuestions), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the progress dialog cancels the pending checklist request.
                    getTurnInService().cancelCurrentRequest();
                }
            });

            getTurnInService().getChecklistQuestions(vehicle, new ChecklistResponseListener() {
                // Confirmation and validation-failure callbacks are ignored on this screen; only
                // success and failure are acted on.
                @Override
                public void onConfirmation(CheckListResponse response) {
                    // Nothing to do
                }

                @Override
                public void onValidationFailure(CheckListResponse response) {
                    // Nothing to do
                }

                @Override
                public void onSuccess(CheckListResponse checklist) {
                    dismissProgressDialog();
                    // make sure all the previous turn-ins have all signature files deleted to start from empty again
                    SignatureUtils.deleteAllSignatures(ConfirmVehicleActivity.this);
                    startActivity(getActivityFactory().getCheckListActivityIntent(ConfirmVehicleActivity.this, checklist));
                }

                @Override
                public void onFailure(com.alrafen.model.error.Error error) {
                    // Service errors go to the shared base activity handler, as in the condition
                    // report download.
                    handleServiceFailure(error);
                }
            });
        } else {
            displayError(getString(R.string.error), getString(R.string.bodyTypeIsRequired));
        }
    }

}
