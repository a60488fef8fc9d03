/*
 * Authenticates a user by posting the name and password as a form to the SSO token endpoint
 * through the inherited post helper. On success it builds a User from the JSON reply, stores it
 * with the credentials in the configuration manager, logs login and session-start events and hands
 * the user to the listener. On failure it turns the error JSON and HTTP status into an Error, logs
 * a login-failure event and passes that Error on. Only one request is tracked at a time, because
 * each new call cancels the previous Future before posting.
 */
package com.alrafen.services.authentication.impl;

import com.alrafen.events.EventCategory;
import com.alrafen.events.EventDetailKeys;
import com.alrafen.events.EventNames;
import com.alrafen.events.EventServiceNames;
import com.alrafen.http.HttpResponseListener;
import com.alrafen.http.response.URLConnectionResponse;
import com.alrafen.model.builders.user.UserBuilder;
import com.alrafen.model.error.Error;
import com.alrafen.model.user.User;
import com.alrafen.services.BaseService;
import com.alrafen.services.authentication.AuthenticationService;
import com.alrafen.services.user.listeners.UserServiceListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class AuthenticationServiceImpl extends BaseService implements AuthenticationService {

    // OL Specific Endpoints
    private static final String SSO_TOKEN_SERVICE_END_POINT = "ssotokenservice";

    // Param Keys
    private static final String USER_NAME_PARAM = "username";
    private static final String PASSWORD_PARAM = "password";
    /**
     * Sent through getCommonParams with the configured private label id.
     */
    private static final String PRIVATE_LABEL_ID_PARAM = "privateLabelId";

    // The future that the executor returns, allows the processing thread to be cancelled
    private Future<?> currentOperation;

    /**
     * Turns the token service's JSON reply into a User; the factory injects it, and only the
     * success callback reads it, so it must be set before a successful response is handled.
     */
    private UserBuilder userBuilder;

    /**
     * Sets the {@link UserBuilder} to use
     *
     * @param userBuilder UserBuilder
     */
    public void setUserBuilder(UserBuilder userBuilder) {
        this.userBuilder = userBuilder;
    }

    /**
     * Builds a new map on each call that holds only the configured private label id.
     */
    @Override
    public Map<String, Object> getCommonParams() {
        // Create the params map
        Map<String, Object> params = new HashMap<>();

        // Add the private label
        params.put(PRIVATE_LABEL_ID_PARAM, getConfigurationManager().getPrivateLabelId());

        return params;
    }

    @Override
    public Map<String, String> getCommonHeaders() {
        // This service supplies no extra headers.
        return null;
    }

    @Override
    public void authenticateUser(final String userName, final String password,
                                 final UserServiceListener<User> listener) {
        // Without a configuration manager there is no server URL, so the call returns at once and
        // the listener is never notified.
        if (getConfigurationManager() == null) {
            return;
        }

        // Add the params
        Map<String, Object> params = new HashMap<>();
        params.put(USER_NAME_PARAM, userName);
        params.put(PASSWORD_PARAM, password);

        // Cancels any request still pending before currentOperation is replaced, so only the
        // newest request stays reachable for cancelCurrentRequest.
        cancelCurrentRequest();

        // Generate the url
        String url = String.format("%s%s", getConfigurationManager().getSsoServerUrl(),
                SSO_TOKEN_SERVICE_END_POINT);

        // Post the request
        this.currentOperation = post(EventServiceNames.SSO_TOKEN_SERVICE.getName(), url,
                "application/x-www-form-urlencoded", null, params, new HttpResponseListener() {
            @Override
            public void onSuccess(URLConnectionResponse response, Object result) {
                // The user name is set on the event logger before the login and session-start
                // events below are logged.
                getEventLoggingManager().setUsername(userName);

                // Create the user
                getConfigurationManager().setCurrentUser(userBuilder.buildUser((JSONObject) result));

                // Add the login and password to the user
                if (getConfigurationManager().getCurrentUser() != null) {
                    // buildUser's result is checked for null, so the login name and password are
                    // copied only onto a user that was actually built.
                    getConfigurationManager().getCurrentUser().setLoginName(userName);
                    getConfigurationManager().getCurrentUser().setPassword(password);
                }

                // Events to log after successful authentication
                getEventLoggingManager().logEvent(EventNames.LOGIN.getName());
                getEventLoggingManager().logEvent(EventNames.SESSION_START.getName());

                // GA: login event tracking
                getGoogleAnalyticsWrapper().logEvent(EventCategory.LIFECYCLE, EventNames.LOGIN);

                //Return success
                listener.onSuccess(getCurrentUser());
            }

            @Override
            public void onFailure(URLConnectionResponse response, Object errorResult, Exception e) {
                // Parse the error response to specialized Error object
                int statusCode = 0;
                // A failure with no response, such as a connection error, leaves statusCode at 0;
                // that 0 goes to the error builder and is later logged as "0".
                if (response != null) {
                    statusCode = response.getResponseCode();
                }

                // errorResult is cast to JSONObject, so the error builder receives the parsed
                // error body, or null if there was none.
                Error error = getErrorBuilder().buildAuthenticationError((JSONObject) errorResult, statusCode);
                logAuthenticationError(EventNames.LOGIN_FAILURE, userName, error);

                listener.onFailure(error);
            }
        });
    }

    /**
     * Adds the user name and the error code to the details only when they are non-null, and always
     * adds the HTTP status as a string (a 401 failure gives "401"), then logs the details under
     * the given event name.
     */
    private void logAuthenticationError(EventNames event, String username, Error error) {
        Map<String, Object> eventParams = new HashMap<>();
        if (username != null) {
            eventParams.put(EventDetailKeys.USER_NAME.getKey(), username);
        }

        if (error.getCode() != null) {
            eventParams.put(EventDetailKeys.REASON.getKey(), error.getCode());
        }

        eventParams.put(EventDetailKeys.STATUS_CODE.getKey(), Integer.toString(error.getHttpStatusCode()));

        // Log authentication failure
        getEventLoggingManager().logEventWithDetails(event.getName(), eventParams);
    }

    @Override
    public void cancelCurrentRequest() {
        // currentOperation is null until the first authenticateUser call; cancel(true) allows the
        // running thread to be interrupted.
        if (currentOperation != null) {
            currentOperation.cancel(true);
        }
    }
}
