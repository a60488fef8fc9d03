/*
 * Sends the purchase-flow HTTP calls to the auction engine server: buy details, purchase context,
 * the purchase itself, an MBP price request and terms-of-use acceptance. Each call builds a
 * parameter map, adds a conversation id from the configuration manager when one is set, and sends
 * it through the inherited get or post with an anonymous listener. That listener logs an event,
 * turns the JSON reply into a result, often through an injected builder, and passes either the
 * result or a built error to the caller's listener. A successful buy-details call stores the
 * purchase-context conversation id that purchaseVehicle later sends, so details should be fetched
 * before purchasing.
 */
package com.alrafen.services.purchase.impl;

import com.alrafen.events.EventCategory;
import com.alrafen.events.EventDetailKeys;
import com.alrafen.events.EventNames;
import com.alrafen.events.EventServiceNames;
import com.alrafen.http.HttpResponseListener;
import com.alrafen.http.response.URLConnectionResponse;
import com.alrafen.model.builders.purchase.details.PurchaseContextBuilder;
import com.alrafen.model.builders.purchase.details.PurchaseDetailsBuilder;
import com.alrafen.model.builders.purchase.response.PurchaseResponseBuilder;
import com.alrafen.model.purchase.details.PurchaseContext;
import com.alrafen.model.purchase.details.PurchaseDetails;
import com.alrafen.model.purchase.response.PurchaseResponse;
import com.alrafen.services.BaseService;
import com.alrafen.services.ServiceListener;
import com.alrafen.services.purchase.PurchaseService;
import com.alrafen.services.purchase.listeners.PurchaseServiceListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * Only one request is tracked at a time, through currentOperation. Details, context and purchase
 * calls cancel the tracked request before starting their own.
 */
public class PurchaseServiceImpl extends BaseService implements PurchaseService {

	/* service-specified http param key val pairs */
	private static final String VID_PARAM = "vid";
	/**
	 * The query key is lowercase "orgid" here, used by getCommonParams. ORG_CID_PARAM below is
	 * "orgId", used by getPurchaseContext. The two keys differ only in case.
	 */
	private static final String ORG_ID_PARAM = "orgid";
	private static final String ORG_CID_PARAM = "orgId";
	private static final String USER_ID_PARAM = "userId";
	private static final String PL_ID_PARAM = "plId";
	private static final String AUCTION_ID_PARAM = "aid";
	private static final String ABPOID_PARAM = "abpoid";
	private static final String TAID_PARAM = "taid";
	private static final String BUY_PARAM = "buy";
	private static final String ASD_PARAM = "asd";
	private static final String SVC_PARAM = "svc";
	private static final String PMID_PARAM = "pmid";
	private static final String ADDTOWL_PARAM = "addtoWL";
	private static final String PURCHASE_OPTION_ID_PARAM = "poid";
	private static final String CONVERSATION_ID_KEY = "conversationId";

	/* constants */
	private static final String MBP_PRICE_KEY = "mbpPrice";

	/* endpoints */
	private static final String PURCHASE_CONTEXT_END_POINT = "purchaseContext.json";
	private static final String BUY_CONTEXT_END_POINT = "buyContext.json";
	private static final String GD_PURCHASE_END_POINT = "gdPurchase.json";
	private static final String REQUEST_MBP_END_POINT = "requestMBP.json";
	private static final String ACCEPT_USER_AGREEMENT_END_POINT = "acceptUserAgreement.json";

	/**
	 * Holds the Future of the most recent tracked request. It is never reset to null, so after
	 * completion it still points at the finished request.
	 */
	private Future<?> currentOperation;

	/**
	 * The three builders stay null until their setters are called. The success handlers
	 * dereference them without a check, so each one must be set before a matching response
	 * arrives.
	 */
	private PurchaseDetailsBuilder purchaseDetailsBuilder;
	private PurchaseResponseBuilder purchaseResponseBuilder;
	private PurchaseContextBuilder purchaseContextBuilder;

	public void setPurchaseDetailsBuilder(PurchaseDetailsBuilder builder) {
		purchaseDetailsBuilder = builder;
	}

	public void setPurchaseResponseBuilder(PurchaseResponseBuilder builder) {
		purchaseResponseBuilder = builder;
	}

	public void setPurchaseContextBuilder(PurchaseContextBuilder builder) {
		purchaseContextBuilder = builder;
	}

	@Override
	public Map<String, Object> getCommonParams() {
		// plId and locale are always present. orgid is added only when there is both a user and an
		// organization, and it is sent as a decimal string. userId is added whenever there is a
		// user.
		Map<String, Object> result = new HashMap<String, Object>();
		result.put(PL_ID_PARAM, getConfigurationManager().getPrivateLabelId());
		result.put("locale", getLocalizationManager().getCurrentLanguage());
		if (getConfigurationManager().getCurrentUser() != null && getConfigurationManager().getCurrentUser().getCurrentOrganization() != null) {
			result.put(ORG_ID_PARAM, Integer.toString(getConfigurationManager().getCurrentUser().getCurrentOrganization().getOrganizationId()));
		}
		if (getConfigurationManager().getCurrentUser() != null) {
			result.put(USER_ID_PARAM, getConfigurationManager().getCurrentUser().getUserId());
		}
		return result;
	}

	@Override
	public void getPurchaseDetails(final int auctionId, final PurchaseServiceListener<PurchaseDetails> listener) {
		// The base URL and endpoint are joined as-is, so the server URL itself must end with any
		// separator the path needs.
		String url = String.format("%s%s", getConfigurationManager().getAuctionEngineServerUrl(), BUY_CONTEXT_END_POINT);
		cancelCurrentRequest();
		Map<String, Object> params = new HashMap<String, Object>();
		// The login-context conversation id is used here, not the purchase-context id that
		// purchaseVehicle sends.
		if (getConfigurationManager().getLoginContextConversationId() != null) {
			params.put(CONVERSATION_ID_KEY, getConfigurationManager().getLoginContextConversationId());
		}
		params.put(AUCTION_ID_PARAM, auctionId);
		// The purchase option id is fixed at "1" for every details request.
		params.put(PURCHASE_OPTION_ID_PARAM, "1");

		currentOperation = get(EventServiceNames.PURCHASE_DETAILS_SERVICE.getName(), url, "application/json", null, params, new HttpResponseListener() {

			@Override
			public void onSuccess(URLConnectionResponse response, Object data) {
				JSONObject json = (JSONObject) data;

				getEventLoggingManager().logEvent(EventNames.PURCHASE_DETAILS_DOWNLOAD.getName(), EventDetailKeys.AUCTION_ID.getKey(), auctionId);

				// The conversation id is saved before the builder runs, so it is stored even when
				// the builder returns null.
				savePurchaseContextConversationId(json);
				PurchaseDetails result = purchaseDetailsBuilder.buildPurchaseDetails(json);
				// A null result is still delivered through onSuccess, not onFailure, so the caller
				// must handle a null PurchaseDetails.
				if (result != null) {
					result.setAuctionId(auctionId);
				}
				listener.onSuccess(result);
			}

			@Override
			public void onFailure(URLConnectionResponse response, Object errorData, Exception exception) {
				// A status of 0 marks a failure with no response object, such as a connection that
				// never returned.
				int statusCode = response != null ? response.getResponseCode() : 0;
				// errorData is cast to JSONObject and run through parseError before the error
				// builder sees it.
				com.alrafen.model.error.Error error = getErrorBuilder().buildImolaError(parseError((JSONObject) errorData), statusCode);
				logError(EventNames.PURCHASE_DETAILS_DOWNLOAD_FAILURE, error, EventDetailKeys.AUCTION_ID.getKey(), auctionId);
				listener.onFailure(error);
			}

		});

	}

	@Override
	public void getPurchaseContext(final int vid, final PurchaseServiceListener<PurchaseContext> listener) {
		String url = String.format("%s%s", getConfigurationManager().getAuctionEngineServerUrl(), PURCHASE_CONTEXT_END_POINT);
		cancelCurrentRequest();
		Map<String, Object> params = new HashMap<String, Object>();
		if (getConfigurationManager().getLoginContextConversationId() != null) {
			params.put(CONVERSATION_ID_KEY, getConfigurationManager().getLoginContextConversationId());
		}
		// The vehicle id goes out as the "vid" query key. The same value is set on the built
		// context on success.
		params.put(VID_PARAM, vid);

		// This request uses the camel-case "orgId" key, not the "orgid" key from getCommonParams.
		if (getConfigurationManager().getCurrentUser() != null && getConfigurationManager().getCurrentUser().getCurrentOrganization() != null) {
			params.put(ORG_CID_PARAM, Integer.toString(getConfigurationManager().getCurrentUser().getCurrentOrganization().getOrganizationId()));
		}

		currentOperation = get(EventServiceNames.PURCHASE_DETAILS_SERVICE.getName(), url, "application/json", null, params, new HttpResponseListener() {

			@Override
			public void onSuccess(URLConnectionResponse response, Object data) {
				JSONObject json = (JSONObject) data;

				getEventLoggingManager().logEvent(EventNames.PURCHASE_CONTEXT_DOWNLOAD.getName(), EventDetailKeys.VID.getKey(), vid);

				PurchaseContext result = purchaseContextBuilder.buildPurchaseContext(json);
				if (result != null) {
					// A null context is passed to onSuccess unchanged, just as getPurchaseDetails
					// does.
					result.setVehicleId(vid);
				}
				listener.onSuccess(result);
			}

			@Override
			public void onFailure(URLConnectionResponse response, Object errorData, Exception exception) {
				int statusCode = response != null ? response.getResponseCode() : 0;
				com.alrafen.model.error.Error error = getErrorBuilder().buildImolaError(parseError((JSONObject) errorData), statusCode);
				logError(EventNames.PURCHASE_CONTEXT_DOWNLOAD_FAILURE, error, EventDetailKeys.VID.getKey(), vid);
				listener.onFailure(error);
			}

		});

	}

	@Override
	public void purchaseVehicle(final int auctionId, double buyAmount, String abpoid, String pmid, int taid,
			Map<String, String> otherParams, final PurchaseServiceListener<PurchaseResponse> listener) {
		cancelCurrentRequest();
		String url = String.format("%s%s", getConfigurationManager().getAuctionEngineServerUrl(), GD_PURCHASE_END_POINT);
		Map<String, Object> params = new HashMap<String, Object>();
		// This is the id stored by a successful getPurchaseDetails. If none was stored, no
		// conversationId is sent.
		if (getConfigurationManager().getPurchaseContextConversationId() != null) {
			params.put(CONVERSATION_ID_KEY, getConfigurationManager().getPurchaseContextConversationId());
		}
		// svc, asd and addtoWL are fixed for every purchase. abpoid and pmid are sent only when
		// they are non-null.
		params.put(BUY_PARAM, buyAmount);
		params.put(TAID_PARAM, taid);
		params.put(SVC_PARAM, "1");
		params.put(ASD_PARAM, "0");
		params.put(ADDTOWL_PARAM, "false");
		if (abpoid != null) {
			params.put(ABPOID_PARAM, abpoid);
		}
		if (pmid != null) {
			params.put(PMID_PARAM, pmid);
		}
		if (otherParams != null) {
			// putAll runs after the fixed entries, so otherParams can override any of them. For
			// example, {"asd":"1"} replaces "0", and a "conversationId" entry replaces the stored
			// id.
			params.putAll(otherParams);
		}

		// The purchase is posted as a form-encoded body, unlike the other calls here, which use
		// get.
		currentOperation = post(EventServiceNames.PURCHASE_SERVICE.getName(), url, "application/x-www-form-urlencoded", null, params, new HttpResponseListener() {

			@Override
			public void onSuccess(URLConnectionResponse response, Object data) {
				JSONObject json = (JSONObject) data;

				getEventLoggingManager().logEvent(EventNames.PURCHASE.getName(), EventDetailKeys.AUCTION_ID.getKey(), auctionId);
				getGoogleAnalyticsWrapper().logEvent(EventCategory.TURN_IN, EventNames.PURCHASE);
				// The builder's result is passed on without a null check or an auction id being
				// set.
				PurchaseResponse result = purchaseResponseBuilder.buildPurchaseResponse(json);
				listener.onSuccess(result);
			}

			@Override
			public void onFailure(URLConnectionResponse response, Object errorData, Exception exception) {
				int statusCode = response != null ? response.getResponseCode() : 0;
				com.alrafen.model.error.Error error = getErrorBuilder().buildImolaError(parseError((JSONObject) errorData), statusCode);
				logError(EventNames.PURCHASE_FAILED, error, EventDetailKeys.AUCTION_ID.getKey(), auctionId);
				listener.onFailure(error);
			}

		});

	}

	@Override
	public void requestMBP(final String vehicleId, final PurchaseServiceListener<Integer> listener) {
		// No cancelCurrentRequest call comes first, and the new Future overwrites the tracked one.
		// An earlier tracked request keeps running and can no longer be cancelled through
		// cancelCurrentRequest.
		String url = String.format("%s%s", getConfigurationManager().getAuctionEngineServerUrl(), REQUEST_MBP_END_POINT);
		Map<String, Object> params = new HashMap<String, Object>();
		if (getConfigurationManager().getLoginContextConversationId() != null) {
			params.put(CONVERSATION_ID_KEY, getConfigurationManager().getLoginContextConversationId());
		}
		if (vehicleId != null) {
			params.put(VID_PARAM, vehicleId);
		}

		currentOperation = get(EventServiceNames.MBP_SERVICE.getName(), url, "application/json", null, params, new HttpResponseListener() {

			@Override
			public void onSuccess(URLConnectionResponse response, Object data) {
				JSONObject json = (JSONObject) data;

				// The EventDetailKeys.VID constant itself is passed here, not its getKey() string
				// as in the other methods.
				getEventLoggingManager().logEvent(EventNames.MBP_REQUESTED.getName(), EventDetailKeys.VID, vehicleId);

				Integer result = null;
				// optInt gives 0 when mbpPrice is missing or not numeric. For example,
				// {"mbpPrice":12500} yields 12500, while {"mbpPrice":0} or a missing key yields
				// null.
				if (json != null && json.optInt(MBP_PRICE_KEY) > 0) {
					result = json.optInt(MBP_PRICE_KEY);
				}
				listener.onSuccess(result);
			}

			@Override
			public void onFailure(URLConnectionResponse response, Object errorData, Exception exception) {
				int statusCode = response != null ? response.getResponseCode() : 0;
				com.alrafen.model.error.Error error = getErrorBuilder().buildImolaError(parseError((JSONObject) errorData), statusCode);
				logError(EventNames.MBP_REQUEST_FAILURE, error, EventDetailKeys.VID, vehicleId);
				listener.onFailure(error);
			}

		});

	}

	@Override
	public void acceptTermsOfUse(final ServiceListener listener) {
		// With no current terms of use, the method returns without calling the listener, so the
		// caller gets no callback at all.
		if (getConfigurationManager().getCurrentTermsOfUse() == null) {
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		if (getConfigurationManager().getLoginContextConversationId() != null) {
			params.put(CONVERSATION_ID_KEY, getConfigurationManager().getLoginContextConversationId());
		}

		// The Future from this get is not kept in currentOperation, so cancelCurrentRequest cannot
		// stop it.
		String url = String.format("%s%s", getConfigurationManager().getAuctionEngineServerUrl(), ACCEPT_USER_AGREEMENT_END_POINT);

		get(EventServiceNames.ACCEPT_TERMS_OF_USE_SERVICE.getName(), url, "application/json", null, params, new HttpResponseListener() {

			@Override
			public void onSuccess(URLConnectionResponse response, Object data) {
				getEventLoggingManager().logEvent(EventNames.TOU_ACCEPTED.getName());
				// The analytics event is sent only when the configuration reports isAlly; the
				// event log entry is always written.
				if (getConfigurationManager().isAlly()) {
					getGoogleAnalyticsWrapper().logEvent(EventCategory.TOU, EventNames.TOU_ACCEPTED);
				}
				listener.onSuccess();
			}

			@Override
			public void onFailure(URLConnectionResponse response, Object errorData, Exception exception) {
				getEventLoggingManager().logEvent(EventNames.TOU_ACCEPT_FAILURE.getName());
				if (getConfigurationManager().isAlly()) {
					getGoogleAnalyticsWrapper().logEvent(EventCategory.TOU, EventNames.TOU_ACCEPT_FAILURE);
				}

				int statusCode = response != null ? response.getResponseCode() : 0;
				// Unlike the other failure handlers, the raw errorData goes straight to the error
				// builder without parseError.
				com.alrafen.model.error.Error error = getErrorBuilder().buildImolaError((JSONObject) errorData, statusCode);
				listener.onFailure(error);
			}

		});

	}

	private void savePurchaseContextConversationId(JSONObject source) {
		// This overwrites any earlier purchase-context id with the value extracted from this
		// response.
		getConfigurationManager().setPurchaseContextConversationId(extractConversationId(CONVERSATION_ID_KEY, source));
	}

	@Override
	public void cancelCurrentRequest() {
		if (currentOperation != null) {
			// Passing true lets the request thread be interrupted. Cancelling a Future that has
			// already completed has no effect.
			currentOperation.cancel(true);
		}
	}

	@Override
	public Map<String, String> getCommonHeaders() {
		// No common headers are supplied; the method returns null rather than an empty map.
		return null;
	}

}
