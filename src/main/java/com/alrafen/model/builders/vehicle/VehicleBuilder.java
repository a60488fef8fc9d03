/*
 * Converts a vehicle JSON object into a Vehicle: scalar fields are copied directly, the nested
 * apiUrls object supplies the inspection and turn-in URLs, and each bodyTypeList entry is passed
 * to an injected VehicleBodyTypeBuilder. That builder must be set before a vehicle with a
 * bodyTypeList is built. A null input yields null.
 */
package com.alrafen.model.builders.vehicle;

import com.alrafen.model.vehicle.Vehicle;
import com.alrafen.model.vehicle.VehicleBodyType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VehicleBuilder {

    private static final String VID_KEY = "vid";

    private static final String VIN_KEY = "vin";

    private static final String YEAR_KEY = "year";

    private static final String MAKE_KEY = "make";

    private static final String MODEL_KEY = "model";

    private static final String SERIES_KEY = "series";

    private static final String COLOR_KEY = "color";

    private static final String IS_FRAME_DAMAGED_KEY = "isFrameDamaged";

    private static final String HAS_ODOMETER_PROBLEM_KEY = "hasOdometerProblem";

    private static final String ODOMETER_PROBLEM_KEY = "odometerProblem";

    private static final String INSPECTION_MILEAGE_KEY = "inspectionMileage";

    private static final String IS_INSPECTION_COMPLETED_KEY = "isInspectionCompleted";

    private static final String GROSS_PAYOFF_AMOUNT_KEY = "grossPayoffAmount";

    private static final String API_URLS_KEY = "apiUrls";

    private static final String INSPECTION_URL_KEY = "inspectionUrl";

    private static final String TURNINFLOW_URL_KEY = "turninFlowUrl";

    private static final String BODY_TYPE_LIST_KEY = "bodyTypeList";

    private static final String LESSEE_NAME_KEY = "lesseeName";

    private static final String ENTRY_KEY = "entry";

    private VehicleBodyTypeBuilder vehicleBodyTypeBuilder;

    public void setVehicleBodyTypeBuilder(VehicleBodyTypeBuilder vehicleBodyTypeBuilder) {
        this.vehicleBodyTypeBuilder = vehicleBodyTypeBuilder;
    }

    public Vehicle buildVehicle(JSONObject jsonObject) {
        if (jsonObject == null) { return null; }

        Vehicle vehicle = new Vehicle();
        // Numeric and boolean fields fall back to 0 and false when absent or unparseable, so a
        // missing mileage or payoff amount reads as 0.
        vehicle.setVid(jsonObject.optInt(VID_KEY));
        // Text fields use a null default, so absent text is null instead of an empty string.
        vehicle.setVin(jsonObject.optString(VIN_KEY, null));
        vehicle.setYear(jsonObject.optInt(YEAR_KEY));
        vehicle.setMake(jsonObject.optString(MAKE_KEY, null));
        vehicle.setModel(jsonObject.optString(MODEL_KEY, null));
        vehicle.setSeries(jsonObject.optString(SERIES_KEY, null));
        vehicle.setColor(jsonObject.optString(COLOR_KEY, null));
        vehicle.setFrameDamaged(jsonObject.optBoolean(IS_FRAME_DAMAGED_KEY));
        vehicle.setOdometerProblem(jsonObject.optBoolean(HAS_ODOMETER_PROBLEM_KEY));
        vehicle.setOdometerProblemDesc(jsonObject.optString(ODOMETER_PROBLEM_KEY, null));
        vehicle.setInspectionMileage(jsonObject.optInt(INSPECTION_MILEAGE_KEY));
        vehicle.setInspectionCompleted(jsonObject.optBoolean(IS_INSPECTION_COMPLETED_KEY));
        vehicle.setGrossPayoffAmount(jsonObject.optInt(GROSS_PAYOFF_AMOUNT_KEY));
        // Unlike the other numbers, entry defaults to ENTRY_VALUE_NOT_AVAILABLE when absent, so a
        // real 0 stays distinct.
        vehicle.setEntry(jsonObject.optInt(ENTRY_KEY, Vehicle.ENTRY_VALUE_NOT_AVAILABLE));

        JSONObject apiUrlsJSONObject = jsonObject.optJSONObject(API_URLS_KEY);
        // Without apiUrls both URLs stay unset; with it, a missing URL key yields an empty string,
        // unlike the null default of the other text fields.
        if (apiUrlsJSONObject != null) {
            vehicle.setInspectionUrl(apiUrlsJSONObject.optString(INSPECTION_URL_KEY));
            vehicle.setTurnInUrl(apiUrlsJSONObject.optString(TURNINFLOW_URL_KEY));
        }

        JSONArray bodyTypeJSONArray = jsonObject.optJSONArray(BODY_TYPE_LIST_KEY);
        if (bodyTypeJSONArray != null) {
            List<VehicleBodyType> bodyTypeList = new ArrayList<>();
            for (int i = 0; i < bodyTypeJSONArray.length(); i++) {
                // Entries that aren't objects come back null here, buildVehicleBodyType returns
                // null for them, and they are dropped; for example [{...}, 5, {...}] gives a
                // two-element list.
                JSONObject bodyTypeJSONObject = bodyTypeJSONArray.optJSONObject(i);
                VehicleBodyType type = vehicleBodyTypeBuilder.buildVehicleBodyType(bodyTypeJSONObject);
                if (type != null) {
                    bodyTypeList.add(type);
                }
            }
            // An empty array sets an empty list; only a missing or non-array bodyTypeList leaves
            // the list unset.
            vehicle.setBodyTypeList(bodyTypeList);
        }
        vehicle.setLesseeName(jsonObject.optString(LESSEE_NAME_KEY, null));

        return vehicle;
    }

}
