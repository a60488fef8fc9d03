package com.alrafen.utils;

import org.json.JSONObject;

/**
 * Reads the checklist context that the server hands out and gets back with each submission.
 */
public class ContextUtils {

    private static final String VEHICLE_ID_KEY = "vehicleId";
    private static final String VID_KEY = "vid";
    private static final String STEP_KEY = "step";
    private static final String UNKNOWN = "Unknown";

    public static String getVid(JSONObject context) {
        if (context == null) {
            return UNKNOWN;
        }
        return context.optString(VEHICLE_ID_KEY, context.optString(VID_KEY, UNKNOWN));
    }

    public static String getStepName(JSONObject context) {
        if (context == null) {
            return UNKNOWN;
        }
        return context.optString(STEP_KEY, UNKNOWN);
    }
}
