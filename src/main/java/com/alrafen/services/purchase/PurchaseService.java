/*
 * Declares the asynchronous purchase operations for a vehicle auction: loading its purchase
 * context and details, requesting MBP with notes, purchasing with bid amount, type, reason and
 * maximum auto-bid, and accepting terms of use. Each reports through a listener, and
 * cancelCurrentRequest drops the current one.
 */
package com.alrafen.services.purchase;

import com.alrafen.model.purchase.details.PurchaseContext;
import com.alrafen.model.purchase.details.PurchaseDetails;
import com.alrafen.model.purchase.response.PurchaseResponse;
import com.alrafen.services.ServiceListener;
import com.alrafen.services.purchase.listeners.PurchaseServiceListener;

import java.util.Map;

/**
 * Interface for the purchase service layer.
 *
 */
public interface PurchaseService {

    void getPurchaseContext(int vehicleAuctionId, PurchaseServiceListener<PurchaseContext> listener);

    void getPurchaseDetails(int vehicleAuctionId, PurchaseServiceListener<PurchaseDetails> listener);

    void requestMBP(String mbpNotes, PurchaseServiceListener<Integer> listener);

    void purchaseVehicle(int targetVehicleAuctionId, double bidAmount, String bidType,
                         String reasonCode, int maxAutoBid, Map<String, String> privateLabelPurchaseParams,
                         PurchaseServiceListener<PurchaseResponse> listener);

    void acceptTermsOfUse(ServiceListener listener);

    void cancelCurrentRequest();
}
