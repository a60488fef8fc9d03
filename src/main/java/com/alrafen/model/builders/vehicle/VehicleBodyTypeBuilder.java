/*
 * Maps one key/value JSON object to a VehicleBodyType; VehicleBuilder relies on the null result
 * for a null object to skip list entries that aren't objects.
 */
package com.alrafen.model.builders.vehicle;

import com.alrafen.model.vehicle.VehicleBodyType;

import org.json.JSONObject;

public class VehicleBodyTypeBuilder {

    private static final String KEY_KEY = "key";
    private static final String VALUE_KEY = "value";

    public VehicleBodyType buildVehicleBodyType(JSONObject jsonObject) {
        if (jsonObject == null) { return null; }
        VehicleBodyType vehicleBodyType = new VehicleBodyType();
        // A missing key or value stays null rather than becoming empty.
        vehicleBodyType.setKey(jsonObject.optString(KEY_KEY, null));
        vehicleBodyType.setValue(jsonObject.optString(VALUE_KEY, null));
        return vehicleBodyType;
    }
}
