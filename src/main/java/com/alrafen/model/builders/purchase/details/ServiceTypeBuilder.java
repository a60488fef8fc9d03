/*
 * Builds ServiceType objects, each carrying its own list of services produced by an injected
 * ServiceBuilder; the array form drops elements that are not objects. setServiceBuilder must be
 * called before any build, because the field is used for every non-null source.
 */
package com.alrafen.model.builders.purchase.details;

import com.alrafen.model.purchase.details.ServiceType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceTypeBuilder {

    private static final String ID_KEY = "id";
    private static final String NAME_KEY = "name";
    private static final String STATUS_KEY = "status";
    private static final String SERVICES_KEY = "services";

    private ServiceBuilder serviceBuilder;

    public void setServiceBuilder(ServiceBuilder serviceBuilder) {
        this.serviceBuilder = serviceBuilder;
    }

    public ServiceType buildServiceType(JSONObject source) {

        if (source == null) {
            return null;
        }

        ServiceType serviceType = new ServiceType();
        serviceType.setServiceTypeId(source.optInt(ID_KEY));
        serviceType.setName(source.optString(NAME_KEY));
        // Status is numeric here and defaults to 0, unlike the string status read for purchase
        // contexts.
        serviceType.setStatus(source.optInt(STATUS_KEY));
        // A type without a services array gets a null list, not an empty one.
        serviceType.setServices(serviceBuilder.buildServices(source.optJSONArray(SERVICES_KEY)));

        return serviceType;
    }

    public List<ServiceType> buildServiceTypes(JSONArray source) {

        if (source == null) {
            return null;
        }

        List<ServiceType> serviceTypeList = new ArrayList<ServiceType>();

        for (int i = 0; i < source.length(); i++) {

            ServiceType serviceType = buildServiceType(source.optJSONObject(i));

            if (serviceType != null) {
                serviceTypeList.add(serviceType);
            }
        }

        return serviceTypeList;
    }
}
