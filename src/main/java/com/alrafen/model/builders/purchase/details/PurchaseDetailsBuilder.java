/*
 * Assembles a PurchaseDetails object from one JSON object. Scalar vehicle and auction fields are
 * read directly, while payment methods, service types, line items, settlement and transport terms
 * each go to a separate builder. All five builders must be injected through their setters before
 * buildPurchaseDetails runs, because each is called unconditionally for any non-null source. A
 * delegate receives null when its key is absent and returns null in that case, so the nested field
 * stays null rather than empty.
 */
package com.alrafen.model.builders.purchase.details;

import com.alrafen.model.builders.purchase.common.LineItemBuilder;
import com.alrafen.model.purchase.details.PurchaseDetails;

import org.json.JSONObject;

public class PurchaseDetailsBuilder {

    private static final String VIN_KEY = "vin";
    private static final String VEHICLE_ID_KEY = "vehicleId";
    private static final String BID_PRICE_KEY = "bidPrice";
    private static final String BUY_PRICE_KEY = "buyPrice";
    private static final String GROUNDING_PRICE_KEY = "groundingPrice";

    private static final String REMAINING_AUCTION_TIME_KEY = "remainingAuctionTime";
    private static final String RESERVE_MET_KEY = "reserveMet";
    private static final String PAYMENT_METHODS_KEY = "paymentMethods";
    private static final String SERVICE_TYPES_KEY = "serviceTypes";
    private static final String LINE_ITEMS_KEY = "lineItems";

    private static final String SETTLEMENT_KEY = "settlement";
    private static final String TRANSPORT_TERMS_AND_CONDITIONS_KEY = "transportTermsAndConditions";

    /**
     * Collaborators are null until injected, and none has a default.
     */
    private PaymentMethodBuilder paymentMethodBuilder;
    private ServiceTypeBuilder serviceTypeBuilder;
    private LineItemBuilder lineItemBuilder;
    private SettlementBuilder settlementBuilder;
    private TransportTermsAndConditionsBuilder transportTermsAndConditionsBuilder;

    public void setPaymentMethodBuilder(PaymentMethodBuilder paymentMethodBuilder) {
        this.paymentMethodBuilder = paymentMethodBuilder;
    }

    public void setServiceTypeBuilder(ServiceTypeBuilder serviceTypeBuilder) {
        this.serviceTypeBuilder = serviceTypeBuilder;
    }

    public void setLineItemBuilder(LineItemBuilder lineItemBuilder) {
        this.lineItemBuilder = lineItemBuilder;
    }

    public void setSettlementBuilder(SettlementBuilder settlementBuilder) {
        this.settlementBuilder = settlementBuilder;
    }

    public void setTransportTermsAndConditionsBuilder(TransportTermsAndConditionsBuilder transportTermsAndConditionsBuilder) {
        this.transportTermsAndConditionsBuilder = transportTermsAndConditionsBuilder;
    }

    public PurchaseDetails buildPurchaseDetails(JSONObject source) {

        if (source == null) {
            return null;
        }

        PurchaseDetails purchaseDetails = new PurchaseDetails();
        purchaseDetails.setVin(source.optString(VIN_KEY));
        // vehicleId becomes 0 when missing, while vin becomes an empty string.
        purchaseDetails.setVehicleId(source.optInt(VEHICLE_ID_KEY));
        // Prices default to NaN when absent, so a missing bid price is not the same as a zero bid.
        purchaseDetails.setBidPrice(source.optDouble(BID_PRICE_KEY));
        purchaseDetails.setBuyPrice(source.optDouble(BUY_PRICE_KEY));
        purchaseDetails.setGroundingPrice(source.optDouble(GROUNDING_PRICE_KEY));
        // Read as a long, defaulting to 0 when missing or non-numeric.
        purchaseDetails.setRemainingAuctionTime(source.optLong(REMAINING_AUCTION_TIME_KEY));
        purchaseDetails.setReserveMet(source.optBoolean(RESERVE_MET_KEY));
        // These delegate calls can run in any order, because each reads only its own key and the
        // builders keep no state between calls.
        purchaseDetails.setPaymentMethods(paymentMethodBuilder.buildPaymentMethods(source.optJSONArray(PAYMENT_METHODS_KEY)));
        purchaseDetails.setServiceTypes(serviceTypeBuilder.buildServiceTypes(source.optJSONArray(SERVICE_TYPES_KEY)));
        purchaseDetails.setLineItems(lineItemBuilder.buildLineItems(source.optJSONArray(LINE_ITEMS_KEY)));
        // Settlement and transport terms are single objects, so optJSONObject is used; a key
        // holding an array yields null here.
        purchaseDetails.setSettlement(settlementBuilder.buildSettlement(source.optJSONObject(SETTLEMENT_KEY)));
        purchaseDetails.setTransportTac(transportTermsAndConditionsBuilder.buildTransportTermsAndConditions(source.optJSONObject(TRANSPORT_TERMS_AND_CONDITIONS_KEY)));

        return purchaseDetails;
    }
}
