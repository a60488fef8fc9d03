/*
 * Converts JSON objects into Service values, one at a time or across an array, dropping array
 * elements that are not objects.
 */
package com.alrafen.model.builders.purchase.details;

import com.alrafen.model.purchase.details.Service;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceBuilder {

    private static final String ID_KEY = "id";
    private static final String NAME_KEY = "name";
    private static final String DETAILS_KEY = "details";
    private static final String ENABLED_KEY = "enabled";

    public Service buildService(JSONObject source) {

        if (source == null) {
            return null;
        }

        Service service = new Service();
        // Id defaults to 0 and name to an empty string; enabled reads false when absent, so a
        // missing flag means disabled.
        service.setServiceId(source.optInt(ID_KEY));
        service.setName(source.optString(NAME_KEY));
        service.setEnabled(source.optBoolean(ENABLED_KEY));

        return service;
    }

    /**
     * Returns null for a null array, and an empty list for an array that holds no objects.
     */
    public List<Service> buildServices(JSONArray source) {

        if (source == null) {
            return null;
        }

        List<Service> serviceList = new ArrayList<Service>();

        for (int i = 0; i < source.length(); i++) {

            Service service = buildService(source.optJSONObject(i));

            if (service != null) {
                serviceList.add(service);
            }
        }

        return serviceList;
    }
}
