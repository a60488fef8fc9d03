/*
 * Reads payment method options from JSON into PaymentMethod objects, one at a time or for a whole
 * array, with no shared state. The array form skips elements that are not JSON objects and returns
 * null only for a null array.
 */
package com.alrafen.model.builders.purchase.details;

import com.alrafen.model.purchase.details.PaymentMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentMethodBuilder {

    private static final String ID_KEY = "id";
    private static final String NAME_KEY = "name";
    private static final String FEE_KEY = "fee";
    private static final String AVAILABLE_CREDIT_KEY = "availableCredit";
    private static final String HAS_SUFFICIENT_PURCHASE_CREDIT_KEY = "hasSufficientPurchaseCredit";
    private static final String DISABLED_FOR_SELECTED_SERVICE_KEY = "disabledForSelectedService";

    public PaymentMethod buildPaymentMethod(JSONObject source) {

        if (source == null) {
            return null;
        }

        PaymentMethod paymentMethod = new PaymentMethod();
        // The id is read as a string, so a numeric id such as 12 becomes "12" and a missing one
        // becomes empty.
        paymentMethod.setPaymentMethodId(source.optString(ID_KEY));
        paymentMethod.setName(source.optString(NAME_KEY));
        // fee and availableCredit default to NaN when missing, so test them with Double.isNaN
        // rather than comparing to 0.
        paymentMethod.setFee(source.optDouble(FEE_KEY));
        paymentMethod.setAvailableCredit(source.optDouble(AVAILABLE_CREDIT_KEY));
        // Both flags read as false when absent; the strings "true" and "false" are also accepted.
        paymentMethod.setSufficientPurchaseCredit(source.optBoolean(HAS_SUFFICIENT_PURCHASE_CREDIT_KEY));
        paymentMethod.setDisabledForSelectedService(source.optBoolean(DISABLED_FOR_SELECTED_SERVICE_KEY));

        return paymentMethod;
    }

    public List<PaymentMethod> buildPaymentMethods(JSONArray source) {

        if (source == null) {
            return null;
        }

        List<PaymentMethod> paymentMethodList = new ArrayList<PaymentMethod>();

        for (int i = 0; i < source.length(); i++) {

            PaymentMethod paymentMethod = buildPaymentMethod(source.optJSONObject(i));

            if (paymentMethod != null) {
                paymentMethodList.add(paymentMethod);
            }
        }

        return paymentMethodList;
    }
}
