/*
 * Runs the HTTP calls of the vehicle turn-in flow against the lease-end server: vehicle lookup,
 * fetching and submitting checklist answers, PDF and condition-report downloads, and home
 * messages. Each public method builds a URL and a parameter map and passes them to the inherited
 * get or post together with an HttpResponseListener. On success the listener turns the JSON into a
 * model through one of the injected builders and then calls the caller's listener. On failure it
 * builds an Error from the parsed body and the status code, and most callbacks also log an event.
 * Most request methods cancel the tracked request first and store their own Future in
 * currentOperation, so normally only one tracked call is in flight.
 */
package com.alrafen.services.turnin.impl;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.alrafen.events.EventCategory;
import com.alrafen.events.EventDetailKeys;
import com.alrafen.events.EventNames;
import com.alrafen.events.EventServiceNames;
import com.alrafen.http.HttpResponseListener;
import com.alrafen.http.response.URLConnectionResponse;
import com.alrafen.model.builders.checklist.response.CheckListResponseBuilder;
import com.alrafen.model.builders.conditionreport.ConditionReportBuilder;
import com.alrafen.model.builders.newsfeed.HomeMessagesBuilder;
import com.alrafen.model.builders.vehicle.VehicleBuilder;
import com.alrafen.model.checklist.actions.Action;
import com.alrafen.model.checklist.questions.base.BaseQuestion;
import com.alrafen.model.checklist.response.CheckListResponse;
import com.alrafen.model.conditionreport.ConditionReport;
import com.alrafen.model.home.NewsFeedItem;
import com.alrafen.model.user.User;
import com.alrafen.model.vehicle.Vehicle;
import com.alrafen.services.BaseService;
import com.alrafen.services.turnin.TurnInService;
import com.alrafen.services.turnin.listeners.ChecklistResponseListener;
import com.alrafen.services.turnin.listeners.TurnInServiceListener;
import com.alrafen.utils.ContextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on BaseService for the configuration, localization, event-logging, analytics and
 * error-builder helpers, and for the get and post calls, which return a Future used for
 * cancellation.
 */
public class TurnInServiceImpl extends BaseService implements TurnInService {

    private static final String TAG = TurnInServiceImpl.class.getName();
    /**
     * Sentinel meaning "send no processType parameter".
     */
    private static final int PROCESS_TYPE_VALUE_NOT_APPLICABLE = -1;

    /**
     * Parameter names sent to the server; PROCESS_TYPE_PARAM and ENTRY_PARAM also appear as
     * literal query text in the checklist URLs built below.
     */
    public static final String PROCESS_TYPE_PARAM = "processType";
    public static final String ENTRY_PARAM = "entry";
    public static final String BODY_TYPE_PARAM = "customerSelectedBodyType";

    /**
     * Keys of the shared parameter map built by getInitialLESParams; orgId and userId are present
     * only when a current user (and organization) exists.
     */
    public static final String PL_ID_PARAM = "plId";
    public static final String USER_ID_PARAM = "userId";
    public static final String ORG_ID_PARAM = "orgId";

    /**
     * Path segments that choose the lookup kind; they sit between the base path and the encoded
     * identifier in the vehicle URL.
     */
    private static final String VIN_END_POINT = "vin";
    private static final String ACCOUNT_END_POINT = "account";

    /**
     * Base paths for vehicle lookup: the three-argument getVehicle always uses
     * LEASE_END_VEHICLE_END_POINT, while the getAllyVehicle* methods pass
     * ALLY_LEASE_END_VEHICLE_END_POINT.
     */
    private static final String LEASE_END_VEHICLE_END_POINT = "leaseEndVehicle";
    private static final String ALLY_LEASE_END_VEHICLE_END_POINT = "allyLeaseEndVehicle";

    /**
     * Appended straight to the server URL, with no separator, to form the home-messages URL.
     */
    private static final String ALLY_VEHICLE_RETURN_CHECKLIST_END_POINT = "allyVehicleReturnChecklist";

    /**
     * Keys of the POST parameter maps: the server-supplied context goes under CONTEXT_KEY, and the
     * answers array goes under VALIDATE_KEY for a first submission or CONFIRMED_KEY for a
     * confirmation. DESCRIPTION_KEY is read from the email response.
     */
    private static final String CONTEXT_KEY = "context";
    private static final String VALIDATE_KEY = "validate";
    private static final String CONFIRMED_KEY = "confirmed";
    private static final String DESCRIPTION_KEY = "description";

    /**
     * Injected through the setters below. Each builder is first used inside a success callback, so
     * a builder left unset only fails when that response arrives.
     */
    private CheckListResponseBuilder checkListResponseBuilder;
    private VehicleBuilder vehicleBuilder;
    private ConditionReportBuilder conditionReportBuilder;
    private HomeMessagesBuilder homeMessagesBuilder;

    /**
     * Future of the most recent tracked request; each new tracked request overwrites it, so
     * cancelCurrentRequest can only reach the newest one.
     */
    private Future<?> currentOperation;

    public TurnInServiceImpl() {
        super();
    }

    @Override
    public void cancelCurrentRequest() {
        // Reads the field once so that the null check and the cancel act on the same Future;
        // cancel(true) may interrupt a running task and has no effect on one that has already
        // finished.
        Future<?> operation = currentOperation;
        if (operation != null) {
            operation.cancel(true);
        }
    }

    public void setVehicleBuilder(VehicleBuilder vehicleBuilder) {
        this.vehicleBuilder = vehicleBuilder;
    }

    public void setHomeMessagesBuilder(HomeMessagesBuilder homeMessagesBuilder) {
        this.homeMessagesBuilder = homeMessagesBuilder;
    }

    public void setCheckListResponseBuilder(CheckListResponseBuilder checkListResponseBuilder) {
        this.checkListResponseBuilder = checkListResponseBuilder;
    }

    public void setConditionReportBuilder(ConditionReportBuilder conditionReportBuilder) {
        this.conditionReportBuilder = conditionReportBuilder;
    }

    @Override
    public void getVehicleByVin(String vin, final TurnInServiceListener<Vehicle> listener) {
        // Uses the default base path and sends no processType, for example server URL +
        // "leaseEndVehicle/vin/" + encoded VIN.
        getVehicle(VIN_END_POINT, vin, listener);
    }

    @Override
    public void getVehicleByAccountNumber(String accountNumber,
            final TurnInServiceListener<Vehicle> listener) {
        getVehicle(ACCOUNT_END_POINT, accountNumber, listener);
    }

    @Override
    public void getAllyVehicleByVin(String vin, int processType,
            final TurnInServiceListener<Vehicle> listener) {
        // The processType is forwarded unchanged and becomes the processType query parameter
        // unless it equals the -1 sentinel.
        getVehicle(ALLY_LEASE_END_VEHICLE_END_POINT, VIN_END_POINT, vin, processType, listener);
    }

    @Override
    public void getAllyVehicleByAccountNumber(String accountNumber, int processType,
            final TurnInServiceListener<Vehicle> listener) {
        getVehicle(ALLY_LEASE_END_VEHICLE_END_POINT, ACCOUNT_END_POINT, accountNumber, processType, listener);
    }

    @Override
    public void getAllyVehicleByVin(String vin, final TurnInServiceListener<Vehicle> listener) {
        getVehicle(ALLY_LEASE_END_VEHICLE_END_POINT, VIN_END_POINT, vin, PROCESS_TYPE_VALUE_NOT_APPLICABLE, listener);
    }

    @Override
    public void getAllyVehicleByAccountNumber(String accountNumber, final TurnInServiceListener<Vehicle> listener) {
        getVehicle(ALLY_LEASE_END_VEHICLE_END_POINT, ACCOUNT_END_POINT, accountNumber, PROCESS_TYPE_VALUE_NOT_APPLICABLE, listener);
    }

    /**
     * Fixes the base path to LEASE_END_VEHICLE_END_POINT and the process type to the sentinel, so
     * these lookups never send processType.
     */
    private void getVehicle(final String endPoint,
            final String identifier,
            final TurnInServiceListener<Vehicle> listener) {
        getVehicle(LEASE_END_VEHICLE_END_POINT, endPoint, identifier, PROCESS_TYPE_VALUE_NOT_APPLICABLE, listener);
    }

    /**
     * Builds the URL as server URL + basePath + "/" + endPoint + "/" + encoded identifier. Nothing
     * is inserted between the server URL and basePath, so any slash there must come from
     * getLesServerUrl. Example: basePath "leaseEndVehicle", endPoint "account", identifier "12 34"
     * gives "...leaseEndVehicle/account/12+34".
     */
    private void getVehicle(final String basePath,
            final String endPoint,
            final String identifier,
            final int processType,
            final TurnInServiceListener<Vehicle> listener) {
        String encodedIdentifier;
        try {
            // URLEncoder uses form encoding, so a space becomes "+" and "/" becomes "%2F", which
            // keeps the identifier inside a single path segment.
            encodedIdentifier = URLEncoder.encode(identifier, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // If the charset is unavailable, the error is logged and the raw identifier is put
            // into the path unencoded.
            Log.e(TAG, e.getLocalizedMessage());
            encodedIdentifier = identifier;
        }
        final String url = String.format("%s%s/%s/%s", getConfigurationManager().getLesServerUrl(), basePath, endPoint, encodedIdentifier);

        // Cancels before the new Future is assigned, so a slow earlier lookup cannot deliver its
        // result after this one starts.
        cancelCurrentRequest();
        Map<String, Object> params;
        if(processType == PROCESS_TYPE_VALUE_NOT_APPLICABLE) { //don't add process type as a param if we don't have a good value
            params = getInitialLESParams();
        } else {
            params = getInitialLESParams(processType);
        }
        // The request goes out with a JSON content type, no extra headers, and the shared LES
        // parameters; its Future becomes the tracked operation.
        currentOperation = get(EventServiceNames.FIND_VEHICLE_SERVICE.getName(), url, "application/json", null, params,
                new HttpResponseListener() {
                    @Override
                    public void onSuccess(URLConnectionResponse response, Object json) {
                        // The event log records the endPoint and the raw identifier, not the
                        // encoded one.
                        getEventLoggingManager().logEvent(EventNames.VEHICLE_SEARCH.getName(), endPoint, identifier);
                        getGoogleAnalyticsWrapper().logEvent(EventCategory.TURN_IN, EventNames.VEHICLE_SEARCH);
                        // Casts the body to JSONObject, so a success body of any other JSON type
                        // fails here before the listener is called.
                        listener.onSuccess(vehicleBuilder.buildVehicle((JSONObject) json));
                    }

                    @Override
                    public void onFailure(URLConnectionResponse response, Object json, Exception exception) {
                        // A status code of 0 stands for a failure with no HTTP response, such as a
                        // connection error; the error builder then receives 0.
                        int statusCode = response != null ? response.getResponseCode() : 0;
                        com.alrafen.model.error.Error error = getErrorBuilder().buildError(parseError((JSONObject) json), statusCode);
                        logError(EventNames.VEHICLE_SEARCH, error, endPoint, identifier);
                        getGoogleAnalyticsWrapper().logEvent(EventCategory.TURN_IN, EventNames.VEHICLE_SEARCH_FAILURE);
                        listener.onFailure(error);
                    }
                });
    }

    /**
     * Sends the request to whatever URL the server-provided Action carries and reports back the
     * optional description text from the reply.
     */
    @Override
    public void sendEmailWithAction(Action action, final TurnInServiceListener<String> listener, final String vehicleId) {
        cancelCurrentRequest();
        HttpResponseListener responseListener = new HttpResponseListener() {
            @Override
            public void onSuccess(URLConnectionResponse response, Object json) {
                getEventLoggingManager().logEvent(EventNames.SEND_EMAIL_SUCCESS.getName(), EventDetailKeys.VID, vehicleId);
                getGoogleAnalyticsWrapper().logEvent(EventCategory.TURN_IN, EventNames.SEND_EMAIL_SUCCESS);
                // Stays null when the body is missing or has no description, because optString is
                // given null as its fallback.
                String description = null;
                if (json != null) {
                    description = ((JSONObject) json).optString(DESCRIPTION_KEY, null);
                }
                listener.onSuccess(description);
            }

            @Override
            public void onFailure(URLConnectionResponse response, Object json, Exception exception) {
                int statusCode = response != null ? response.getResponseCode() : 0;
                com.alrafen.model.error.Error error = getErrorBuilder().buildError(parseError((JSONObject) json), statusCode);
                logError(EventNames.SEND_EMAIL_FAILURE, error, EventDetailKeys.VID, vehicleId);
                getGoogleAnalyticsWrapper().logEvent(EventCategory.TURN_IN, EventNames.SEND_EMAIL_FAILURE);
                listener.onFailure(error);
            }
        };

        // Only a method equal to "POST" in any letter case sends a POST; any other value,
        // including null, sends a GET. Neither variant sends a body.
        if ("POST".equalsIgnoreCase(action.getMethod())) {
            currentOperation = post(EventServiceNames.SEND_EMAIL_SERVICE.getName(), action.getUrl(), "application/json", null, null, responseListener);
        } else {
            currentOperation = get(EventServiceNames.SEND_EMAIL_SERVICE.getName(), action.getUrl(), "application/json", null, null, responseListener);
        }

    }

    /**
     * Downloads the document at the action URL and hands back the raw response bytes rather than
     * parsed JSON.
     */
    @Override
    public void sendPdfGetWithAction(Action action, final TurnInServiceListener<byte[]> listener, final String vehicleId) {
        cancelCurrentRequest();
        // An empty header map is passed here, where the JSON calls pass null.
        HashMap<String, String> headers = new HashMap<String, String>();
        currentOperation = get(EventServiceNames.REQUEST_PDF_GET_SERVICE.getName(),
                action.getUrl(),
                "application/json",
                headers,
                null,
                new HttpResponseListener() {
                    @Override
                    public void onSuccess(URLConnectionResponse response, Object json) {
                        getEventLoggingManager().logEvent(EventNames.REQUEST_PDF_SUCCESS.getName(), EventDetailKeys.VID, vehicleId);
                        getGoogleAnalyticsWrapper().logEvent(EventCategory.TURN_IN, EventNames.REQUEST_PDF_SUCCESS);
                        // If the success callback gets no response object, the caller's listener
                        // is never called.
                        if (response != null) {
                            listener.onSuccess(response.getBytes());
                        }
                    }

                    @Override
                    public void onFailure(URLConnectionResponse response, Object json, Exception exception) {
                        int statusCode = response != null ? response.getResponseCode() : 0;
                        // The failure body is not parsed, so the error is built only from the
                        // status code.
                        com.alrafen.model.error.Error error = getErrorBuilder().buildError(null, statusCode);
                        logError(EventNames.REQUEST_PDF_FAILURE, error, EventDetailKeys.VID, vehicleId);
                        getGoogleAnalyticsWrapper().logEvent(EventCategory.TURN_IN, EventNames.REQUEST_PDF_FAILURE);
                        listener.onFailure(error);
                    }
                });
    }


    /**
     * POSTs the context and the flattened answers under VALIDATE_KEY and returns the response
     * bytes. It logs under the same service name and events as the GET variant.
     */
    @Override
    public void sendPdfPostWithAction(List<BaseQuestion> questions, Action action, JSONObject context, final TurnInServiceListener<byte[]> listener, final String vehicleId) {
        cancelCurrentRequest();
        HashMap<String, String> headers = new HashMap<String, String>();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(CONTEXT_KEY, context);
        params.put(VALIDATE_KEY, buildSubmissionAnswers(questions));
        currentOperation = post(EventServiceNames.REQUEST_PDF_GET_SERVICE.getName(),
                action.getUrl(),
                "application/json",
                headers,
                params,
                new HttpResponseListener() {
                    @Override
                    public void onSuccess(URLConnectionResponse response, Object json) {
                        getEventLoggingManager().logEvent(EventNames.REQUEST_PDF_SUCCESS.getName(), EventDetailKeys.VID, vehicleId);
                        getGoogleAnalyticsWrapper().logEvent(EventCategory.TURN_IN, EventNames.REQUEST_PDF_SUCCESS);
                        if (response != null) {
                            listener.onSuccess(response.getBytes());
                        }
                    }

                    @Override
                    public void onFailure(URLConnectionResponse response, Object json, Exception exception) {
                        int statusCode = response != null ? response.getResponseCode() : 0;
                        com.alrafen.model.error.Error error = getErrorBuilder().buildError(null, statusCode);
                        logError(EventNames.REQUEST_PDF_FAILURE, error, EventDetailKeys.VID, vehicleId);
                        getGoogleAnalyticsWrapper().logEvent(EventCategory.TURN_IN, EventNames.REQUEST_PDF_FAILURE);
                        listener.onFailure(error);
                    }
                });
    }


    /**
     * Returns a new mutable map on each call, so the one-argument overload can add processType
     * without affecting other requests. plId and locale are always present. For a user whose
     * organization id is 42, orgId is the string "42", while userId is put in as returned.
     */
    private Map<String, Object> getInitialLESParams() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(PL_ID_PARAM, getConfigurationManager().getPrivateLabelId());
        params.put("locale", getLocalizationManager().getCurrentLanguage());

        User currentUser = getConfigurationManager().getCurrentUser();
        if (currentUser != null) {
            if (currentUser.getCurrentOrganization() != null) {
                params.put(ORG_ID_PARAM, Integer.toString(currentUser.getCurrentOrganization().getOrganizationId()));
            }
            params.put(USER_ID_PARAM, currentUser.getUserId());
        }
        return params;
    }

    private Map<String, Object> getInitialLESParams(int processType) {
        Map<String, Object> params = getInitialLESParams();
        // Stored as an Integer, unlike orgId, which is converted to a string.
        params.put(PROCESS_TYPE_PARAM, processType);
        return params;
    }

    /**
     * The turn-in URL is expected to already hold a query string, because every parameter is
     * appended with "&". Example: "...?id=7" with entry 2 and body type "SUV Large" becomes
     * "...?id=7&entry=2&customerSelectedBodyType=SUV%20Large&userId=...".
     */
    @Override
    public void getChecklistQuestions(final Vehicle vehicle, final ChecklistResponseListener listener) {
        cancelCurrentRequest();
        String url = vehicle.getTurnInUrl();

        // An entry of ENTRY_VALUE_NOT_AVAILABLE means no entry, so the parameter is omitted.
        if (vehicle.getEntry() != Vehicle.ENTRY_VALUE_NOT_AVAILABLE) {
            url = String.format("%s&%s=%s", url, ENTRY_PARAM, vehicle.getEntry());
        }

        if (vehicle.getBodyType() != null) {
            // Uri.encode escapes the space as %20, unlike the "+" produced by URLEncoder in
            // getVehicle.
            url = String.format("%s&%s=%s", url, BODY_TYPE_PARAM, Uri.encode(vehicle.getBodyType()));
        }

		// The user id is appended as is, with no encoding; this method reads it without a null
		// check on the current user.
		User currentUser = getConfigurationManager().getCurrentUser();
		url += "&userId=" + currentUser.getUserId();

        currentOperation = get(EventServiceNames.GET_CHECKLIST_QUESTIONS_SERVICE.getName(),
                url,
                "application/json",
                null,
                null,
                new HttpResponseListener() {
                    @Override
                    public void onSuccess(URLConnectionResponse response, Object json) {
                        getEventLoggingManager().logEvent(EventNames.GET_CHECK_LIST_QUESTIONS.getName(), EventDetailKeys.VID.getKey(), vehicle.getVid());
                        getGoogleAnalyticsWrapper().logEvent(EventCategory.TURN_IN, EventNames.GET_CHECK_LIST_QUESTIONS);
                        listener.onSuccess(checkListResponseBuilder.buildCheckListResponse((JSONObject) json));
                    }

                    @Override
                    public void onFailure(URLConnectionResponse response, Object json, Exception exception) {
                        int statusCode = response != null ? response.getResponseCode() : 0;
                        com.alrafen.model.error.Error error = getErrorBuilder().buildError(parseError((JSONObject) json), statusCode);
                        logError(EventNames.GET_CHECK_LIST_QUESTIONS, error, EventDetailKeys.VID.getKey(), vehicle.getVid());
                        getGoogleAnalyticsWrapper().logEvent(EventCategory.TURN_IN, EventNames.GET_CHECK_LIST_QUESTIONS_FAILURE);
                        listener.onFailure(error);
                    }
                });
    }


    /**
     * Variant for process-type flows: entry is always appended, even when it equals the
     * not-available value, and processType is added only for a grounding vehicle. Neither callback
     * logs events or analytics.
     */
    @Override
    public void getChecklistQuestions(final Vehicle vehicle, int processType,
            final ChecklistResponseListener listener) {
        cancelCurrentRequest();
        String url = String.format("%s&%s=%s", vehicle.getTurnInUrl(),
                ENTRY_PARAM,
                vehicle.getEntry());

        if (vehicle.isGrounding()) {
            url = String.format("%s&%s=%s", url,
                    PROCESS_TYPE_PARAM,
                    processType);
        }

		User currentUser = getConfigurationManager().getCurrentUser();
		url += "&userId=" + currentUser.getUserId();

        currentOperation = get(EventServiceNames.GET_CHECKLIST_QUESTIONS_SERVICE.getName(),
                url,
                "application/json",
                null,
                null,
                new HttpResponseListener() {
                    @Override
                    public void onSuccess(URLConnectionResponse response, Object json) {
                        listener.onSuccess(checkListResponseBuilder.buildCheckListResponse((JSONObject) json));
                    }

                    @Override
                    public void onFailure(URLConnectionResponse response, Object json, Exception exception) {
                        int statusCode = response != null ? response.getResponseCode() : 0;
                        com.alrafen.model.error.Error error = getErrorBuilder().buildError(parseError((JSONObject) json), statusCode);
                        listener.onFailure(error);
                    }
                });
    }

    @Override
    public void submitChecklistQuestions(List<BaseQuestion> questions, Action action, JSONObject context, ChecklistResponseListener listener) {
        // Submitting and confirming differ only in the key that carries the answers: VALIDATE_KEY
        // here, CONFIRMED_KEY in confirmChecklistQuestions.
        sendAnswers(buildSubmissionAnswers(questions), VALIDATE_KEY, action, context, listener);
    }

    @Override
    public void confirmChecklistQuestions(List<BaseQuestion> questions, Action action, JSONObject context, ChecklistResponseListener listener) {
        sendAnswers(buildSubmissionAnswers(questions), CONFIRMED_KEY, action, context, listener);
    }

    /**
     * Flattens every question's submission answers into one array, in question order and then
     * answer order. For example, questions with two and one answers give three objects. Questions
     * that return null add nothing, and an empty list gives an empty array.
     */
    private JSONArray buildSubmissionAnswers(List<BaseQuestion> questions) {
        JSONArray jsonArray = new JSONArray();
        for (BaseQuestion question : questions) {
            List<Map<String, Object>> submissionAnswers = question.getSubmissionAnswers();
            if (submissionAnswers != null) {
                for (Map<String, Object> answer : submissionAnswers) {
                    jsonArray.put(new JSONObject(answer));
                }
            }
        }
        return jsonArray;
    }

    /**
     * Shared by submit and confirm. After the grounded check, the success path calls exactly one
     * of the three listener methods, based on flags in the parsed CheckListResponse.
     */
    private void sendAnswers(JSONArray questions, String questionsKey, Action action, final JSONObject context, final ChecklistResponseListener listener) {
        cancelCurrentRequest();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(CONTEXT_KEY, context);
        params.put(questionsKey, questions);

        currentOperation = post(EventServiceNames.SUBMIT_CHECKLIST_QUESTIONS_SERVICE.getName(),
                action.getUrl(),
                "application/json",
                null,
                params,
                new HttpResponseListener() {
                    @Override
                    public void onSuccess(URLConnectionResponse response, Object json) {
                        // The vid and step name come from the context that was sent, not from the
                        // response.
                        getEventLoggingManager().logEvent(EventNames.CHECK_LIST_SUBMISSION.getName(), EventDetailKeys.VID, ContextUtils.getVid(context), EventDetailKeys.STEP, ContextUtils.getStepName(context));
                        CheckListResponse checkListResponse = checkListResponseBuilder.buildCheckListResponse((JSONObject) json);
                        // The grounded handling (events and broadcast) runs before the listener is
                        // called, so receivers may hear of the grounding before the caller gets
                        // the result.
                        if (checkListResponse.wasVehicleGrounded()) {
                            getEventLoggingManager().logEvent(EventNames.VEHICLE_GROUNDED.getName(), EventDetailKeys.VID, ContextUtils.getVid(context));
                            getGoogleAnalyticsWrapper().logEvent(EventCategory.TURN_IN, EventNames.VEHICLE_GROUNDED);
                            sendVehicleGroundedBroadcast();
                        }
                        // Validation is checked first, so a response that needs both validation
                        // and confirmation goes only to onValidationFailure.
                        if (checkListResponse.needsValidation()) {
                            listener.onValidationFailure(checkListResponse);
                        } else if (checkListResponse.needsConfirmation()) {
                            listener.onConfirmation(checkListResponse);
                        } else {
                            listener.onSuccess(checkListResponse);
                        }
                    }

                    @Override
                    public void onFailure(URLConnectionResponse response, Object json, Exception exception) {
                        int statusCode = response != null ? response.getResponseCode() : 0;
                        com.alrafen.model.error.Error error = getErrorBuilder().buildError(parseError((JSONObject) json), statusCode);
                        logError(EventNames.CHECK_LIST_SUBMISSION_FAILURE, error, EventDetailKeys.VID, ContextUtils.getVid(context), EventDetailKeys.STEP, ContextUtils.getStepName(context));
                        // The failure analytics event is sent only when the configuration reports
                        // isAlly; the event log entry above is always written.
                        if (getConfigurationManager().isAlly()) {
                            getGoogleAnalyticsWrapper().logEvent(EventCategory.TURN_IN, EventNames.CHECK_LIST_SUBMISSION_FAILURE);
                        }
                        listener.onFailure(error);
                    }
                });
    }

    /**
     * Sends a broadcast that carries only the action string, with no extras or target component,
     * so every receiver registered for that action gets it.
     */
    private void sendVehicleGroundedBroadcast() {
        Intent intent = new Intent();
        intent.setAction("VEHICLE_GROUNDED_BROADCAST");
        getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Unlike most request methods, it does not cancel the tracked request first; it only replaces
     * currentOperation with its own Future. A failure logs the status code as an event detail, and
     * neither callback logs analytics.
     */
    @Override
    public void getConditionReport(final Action action, final TurnInServiceListener<ConditionReport> listener) {
        currentOperation = get(EventServiceNames.DOWNLOAD_CR_SERVICE.getName(),
                action.getUrl(),
                "application/json",
                null,
                null,
                new HttpResponseListener() {
                    @Override
                    public void onSuccess(URLConnectionResponse response, Object json) {
                        getEventLoggingManager().logEvent(EventNames.DOWNLOAD_CR.getName(), EventDetailKeys.VID, action.getVid());
                        final ConditionReport conditionReport = conditionReportBuilder.buildConditionReport((JSONObject) json);
                        listener.onSuccess(conditionReport);
                    }

                    @Override
                    public void onFailure(URLConnectionResponse response, Object json, Exception exception) {
                        // Stays 0 when there is no response, matching the ternary used in the
                        // other failure callbacks.
                        int statusCode = 0;
                        if (response != null) {
                            statusCode = response.getResponseCode();
                        }
                        getEventLoggingManager().logEvent(EventNames.DOWNLOAD_CR_FAILURE.getName(), EventDetailKeys.VID, action.getVid(), EventDetailKeys.STATUS_CODE, statusCode);
                        com.alrafen.model.error.Error e = getErrorBuilder().buildError(parseError((JSONObject) json), statusCode);
                        listener.onFailure(e);
                    }
                });
    }

    @Override
    public void getConditionReport(Vehicle vehicle, final TurnInServiceListener<ConditionReport> listener) {
        // Wraps the vehicle's inspection URL in a new Action that has only its URL set, so it can
        // reuse the Action-based download.
        Action action = new Action();
        action.setUrl(vehicle.getInspectionUrl());
        getConditionReport(action, listener);
    }

    /**
     * Sends a GET to the action URL and ignores the outcome; the URL also serves as the service
     * name. The Future is not stored, so cancelCurrentRequest cannot stop this call, and the
     * tracked request is left running. A null action is ignored.
     */
    @Override
    public void performAction(Action action) {
        if (action == null) return;
        get(action.getUrl(), action.getUrl(), "application/json", null, null, new HttpResponseListener() {
            @Override
            public void onSuccess(URLConnectionResponse response, Object json) {

            }

            @Override
            public void onFailure(URLConnectionResponse response, Object json, Exception exception) {

            }
        });
    }

    @Override
    public void getHomeMessages(final TurnInServiceListener<List<NewsFeedItem>> listener) {

        // When there is no configuration manager, the listener is called synchronously on the
        // calling thread and no request is made.
        if(getConfigurationManager() == null) {
            // no configuration available, so build the messages from an empty response
            listener.onSuccess(homeMessagesBuilder.buildHomeMessages(new JSONObject()));
            return;
        }
        String url = String.format("%s%s", getConfigurationManager().getLesServerUrl(), ALLY_VEHICLE_RETURN_CHECKLIST_END_POINT);
        
        cancelCurrentRequest();
        // Reuses the FIND_VEHICLE_SERVICE service name and sends the shared LES parameters without
        // processType.
        currentOperation = get(EventServiceNames.FIND_VEHICLE_SERVICE.getName(), url, "application/json", null, getInitialLESParams(),
                new HttpResponseListener() {
                    @Override
                    public void onSuccess(URLConnectionResponse response, Object json) {
                        listener.onSuccess(homeMessagesBuilder.buildHomeMessages((JSONObject) json));
                    }

                    @Override
                    public void onFailure(URLConnectionResponse response, Object json, Exception exception) {
                        int statusCode = response != null ? response.getResponseCode() : 0;
                        com.alrafen.model.error.Error error = getErrorBuilder().buildError(parseError((JSONObject) json), statusCode);
                        listener.onFailure(error);
                    }
                });
    }

    /**
     * Adds no service-wide headers; each call passes its own header map or null.
     */
    @Override
    public Map<String, String> getCommonHeaders() {
        return null;
    }

    /**
     * Adds no service-wide parameters; requests that need the plId, locale and user values get
     * them from getInitialLESParams instead.
     */
    @Override
    public Map<String, Object> getCommonParams() {
        return null;
    }
}
