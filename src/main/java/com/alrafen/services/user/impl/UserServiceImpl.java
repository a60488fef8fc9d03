/*
 * Fetches the user's details and the terms of use as JSON from the auction engine server, turns
 * them into model objects through injected builders, and reports the outcome to a listener. Both
 * requests share `currentOperation`, so starting either one first cancels whatever request is
 * still running, including one of the other kind. On success each path also stores a side result
 * in the configuration manager and logs an event before calling the listener. On failure each path
 * builds an `Error` from the response, logs it and passes it on. The builders must be set before a
 * response arrives.
 */
package com.alrafen.services.user.impl;

import com.alrafen.events.EventNames;
import com.alrafen.events.EventServiceNames;
import com.alrafen.http.HttpResponseListener;
import com.alrafen.http.response.URLConnectionResponse;
import com.alrafen.model.builders.user.TermsOfUseBuilder;
import com.alrafen.model.builders.user.UserBuilder;
import com.alrafen.model.error.Error;
import com.alrafen.model.user.TermsOfUse;
import com.alrafen.model.user.User;
import com.alrafen.services.BaseService;
import com.alrafen.services.user.UserService;
import com.alrafen.services.user.listeners.UserServiceListener;

import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * The user's details and the terms of use, from the auction engine.
 */
public class UserServiceImpl extends BaseService implements UserService {

    /**
     * The endpoint is joined straight onto the server base URL, so that base must end with its own
     * separator.
     */
    private static final String USER_DETAILS_END_POINT = "userDetails.json";
    private static final String TERMS_OF_USE_END_POINT = "userAgreement.json";
    private static final String CONVERSATION_ID_KEY = "conversationId";

    // The future that the executor returns, allows the processing thread to be cancelled
    private Future<?> currentOperation;

    private UserBuilder userBuilder;
    private TermsOfUseBuilder termsOfUseBuilder;

    public void setUserBuilder(UserBuilder userBuilder) {
        this.userBuilder = userBuilder;
    }

    public void setTermsOfUseBuilder(TermsOfUseBuilder termsOfUseBuilder) {
        this.termsOfUseBuilder = termsOfUseBuilder;
    }

    @Override
    public Map<String, Object> getCommonParams() {
        return null;
    }

    @Override
    public Map<String, String> getCommonHeaders() {
        return null;
    }

    @Override
    public void fetchUserDetails(final User user, final UserServiceListener<User> listener) {
        cancelCurrentRequest();

        // Plain concatenation: a base ending in "/" followed by `userDetails.json` gives the full
        // request URL.
        String url = String.format("%s%s", getConfigurationManager().getAuctionEngineServerUrl(), USER_DETAILS_END_POINT);

        // The headers, params and body are all passed as null; the returned `Future` is kept so a
        // later call can cancel this one.
        this.currentOperation = get(EventServiceNames.FETCH_USER_DETAILS_SERVICE.getName(), url, null, null, null, new HttpResponseListener() {
            @Override
            public void onSuccess(URLConnectionResponse response, Object result) {
                // Assumes the body was parsed into a `JSONObject`; any other type throws
                // `ClassCastException` here.
                JSONObject json = (JSONObject) result;
                // Fills the caller's `User` in place, which is why the same instance is handed to
                // the listener.
                userBuilder.buildUserDetails(user, json);
                // The conversation id is read from the same details JSON and kept as the login
                // context's id for later requests.
                getConfigurationManager().setLoginContextConversationId(extractConversationId(CONVERSATION_ID_KEY, json));
                getEventLoggingManager().logEvent(EventNames.USER_DETAILS.getName());
                listener.onSuccess(user);
            }

            @Override
            public void onFailure(URLConnectionResponse response, Object errorResult, Exception e) {
                Error error = buildError(response, errorResult);
                logError(EventNames.USER_DETAILS_FAILURE, error);
                listener.onFailure(error);
            }
        });
    }

    @Override
    public void getTermsOfUse(final UserServiceListener<TermsOfUse> listener) {
        // Cancels a still-running details fetch as well, since both requests share one `Future`.
        cancelCurrentRequest();

        String url = String.format("%s%s", getConfigurationManager().getAuctionEngineServerUrl(), TERMS_OF_USE_END_POINT);

        this.currentOperation = get(EventServiceNames.GET_TERMS_OF_USE_SERVICE.getName(), url, null, null, null, new HttpResponseListener() {
            @Override
            public void onSuccess(URLConnectionResponse response, Object result) {
                TermsOfUse termsOfUse = termsOfUseBuilder.buildTermsOfUse((JSONObject) result);
                // The terms are stored as current before the listener runs, so the listener
                // already sees them in configuration.
                getConfigurationManager().setCurrentTermsOfUse(termsOfUse);
                getEventLoggingManager().logEvent(EventNames.TOU_DOWNLOAD.getName());
                listener.onSuccess(termsOfUse);
            }

            @Override
            public void onFailure(URLConnectionResponse response, Object errorResult, Exception e) {
                Error error = buildError(response, errorResult);
                logError(EventNames.TOU_DOWNLOAD_FAILURE, error);
                listener.onFailure(error);
            }
        });
    }

    private Error buildError(URLConnectionResponse response, Object errorResult) {
        // With no response, for example when the connection never completed, the status code is 0.
        int statusCode = response != null ? response.getResponseCode() : 0;
        // A null `errorResult` passes the cast unchanged, so what happens then depends on
        // `parseError`.
        return getErrorBuilder().buildError(parseError((JSONObject) errorResult), statusCode);
    }

    @Override
    public void cancelCurrentRequest() {
        // The `Future` is never cleared. Cancelling one that has already finished returns false
        // and changes nothing, and `cancel(true)` asks for a running worker to be interrupted.
        if (currentOperation != null) {
            currentOperation.cancel(true);
        }
    }
}
