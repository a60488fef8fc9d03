/*
 * Base for REST service classes. get and post both go through execute, which times the call under
 * the service name, merges headers and parameters, and hands the request to the HttpManager,
 * returning its Future. Headers are layered from built-in globals (language, auth token, user
 * agent), then the subclass's common headers, then per-call ones, with later layers overwriting
 * earlier keys; parameters follow the same order. Collaborators are injected through setters and
 * must be set before a request, since building headers reads the localization and configuration
 * managers directly.
 */
package com.alrafen.services;

import android.content.Context;
import android.util.Log;

import com.alrafen.configuration.ConfigurationManager;
import com.alrafen.eventlogginglib.EventLoggingManager;
import com.alrafen.events.EventDetailKeys;
import com.alrafen.events.EventNames;
import com.alrafen.events.RestServiceTimer;
import com.alrafen.google.GoogleAnalyticsWrapper;
import com.alrafen.http.HttpManager;
import com.alrafen.http.HttpResponseListener;
import com.alrafen.http.response.URLConnectionResponse;
import com.alrafen.localization.LocalizationManager;
import com.alrafen.model.builders.error.ErrorBuilder;
import com.alrafen.model.user.User;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseService
{
	// Private Constants
	private static final String TAG = BaseService.class.getName();

	private static final String GET = "GET";
	private static final String POST = "POST";

	//HEADERS
	private static final String USER_AGENT_HEADER = "User-Agent";

	//USER AGENT
	private static final String ANDROID_PHONE_NATIVE_APP_USER_AGENT = "AndroidPhoneNativeApp";
	private static final String ANDROID_TABLET_NATIVE_APP_USER_AGENT = "AndroidTabletNativeApp";

	//PARAMS
	protected static final String LOCALE_PARAM = "locale";

	private static final String ACCEPT_LANGUAGE_HEADER = "Accept-Language";
	/**
	 * This header carries the current user's token and is sent only while the configuration
	 * manager has a current user.
	 */
	private static final String AUTH_TOKEN_HEADER = "X-Alrafen-Authentication";

	// Private Variables
	private ErrorBuilder errorBuilder;
	private Context applicationContext;
	private HttpManager httpManager;
	private ConfigurationManager configurationManager;
	private LocalizationManager localizationManager;
	private EventLoggingManager eventLoggingManager;
	private GoogleAnalyticsWrapper googleAnalyticsWrapper;

	/**
	 * Chooses between the tablet and phone User-Agent values, and stays false unless setIsTablet
	 * is called.
	 */
	private boolean isTablet;

	// Getters, Setters
	protected Context getApplicationContext()
	{
		return applicationContext;
	}

	public void setApplicationContext(Context applicationContext)
	{
		this.applicationContext = applicationContext;
	}

	public User getCurrentUser()
	{
		// Reads through configurationManager, so that manager must be set first.
		return this.configurationManager.getCurrentUser();
	}

	public ConfigurationManager getConfigurationManager()
	{
		return configurationManager;
	}

	public void setConfigurationManager(ConfigurationManager configurationManager)
	{
		this.configurationManager = configurationManager;
	}

	public EventLoggingManager getEventLoggingManager()
	{
		return eventLoggingManager;
	}

	public void setEventLoggingManager(EventLoggingManager eventLoggingManager)
	{
		this.eventLoggingManager = eventLoggingManager;
	}

	public GoogleAnalyticsWrapper getGoogleAnalyticsWrapper()
	{
		return googleAnalyticsWrapper;
	}

	public void setGoogleAnalyticsWrapper(GoogleAnalyticsWrapper googleAnalyticsWrapper)
	{
		this.googleAnalyticsWrapper = googleAnalyticsWrapper;
	}

	public LocalizationManager getLocalizationManager()
	{
		return localizationManager;
	}

	public void setLocalizationManager(LocalizationManager localizationManager)
	{
		this.localizationManager = localizationManager;
	}

	public HttpManager getHttpManager()
	{
		return httpManager;
	}

	public void setHttpManager(HttpManager httpManager)
	{
		this.httpManager = httpManager;
	}

	public ErrorBuilder getErrorBuilder()
	{
		return errorBuilder;
	}

	public void setErrorBuilder(ErrorBuilder errorBuilder)
	{
		this.errorBuilder = errorBuilder;
	}

	public void setIsTablet(boolean isTablet)
	{
		this.isTablet = isTablet;
	}

	/**
	 * Subclass hooks called on every request; returning null is allowed and simply adds nothing.
	 */
	public abstract Map<String, String> getCommonHeaders();

	public abstract Map<String, Object> getCommonParams();

	// Public Methods
	public JSONObject parseError(JSONObject jsonObject)
	{
		if(jsonObject == null)
		{
			return null;
		}

		try
		{
			// Expects a shape like {"statuses":[{"status":{...}}]} and returns the inner status
			// object of the first entry. A missing or empty array gives null.
			JSONArray jsonArray = jsonObject.optJSONArray("statuses");

			if(jsonArray == null || jsonArray.length() == 0)
			{
				return null;
			}

			// getJSONObject throws if the first entry is not an object; the exception is caught
			// below and logged, and the method returns null.
			JSONObject errorJsonObject = jsonArray.getJSONObject(0);

			if(errorJsonObject == null)
			{
				return null;
			}

			JSONObject statusJSONObject = errorJsonObject.optJSONObject("status");

			return statusJSONObject;
		}
		catch(JSONException e)
		{
			Log.e(TAG, e.getLocalizedMessage());
		}

		return null;
	}

	protected void logError(EventNames eventName, com.alrafen.model.error.Error error, Object... keyValuePairs)
	{
		Map<String, Object> errorProperties = new HashMap<String, Object>();

		// Arguments are read as alternating key, value pairs, so the count must be even. An odd
		// count reads past the end and throws, and a null key or value fails on toString.
		if(keyValuePairs != null && keyValuePairs.length > 0)
		{
			for(int i = 0; i < keyValuePairs.length; i += 2)
			{
				Object key = keyValuePairs[i];
				Object value = keyValuePairs[i + 1];

				errorProperties.put(key.toString(), value.toString());
			}
		}

		// The reason detail prefers the error code and falls back to the description, and with
		// neither the event has no reason. The HTTP status is always added as a decimal string, so
		// 404 becomes "404".
		if(error.getCode() != null)
		{
			errorProperties.put(EventDetailKeys.REASON.getKey(), error.getCode());
		}
		else if(error.getErrorDescription() != null)
		{
			errorProperties.put(EventDetailKeys.REASON.getKey(), error.getErrorDescription());
		}

		//Status code
		errorProperties.put(EventDetailKeys.STATUS_CODE.getKey(),Integer.toString(error.getHttpStatusCode()));

		this.getEventLoggingManager().logEventWithDetails(eventName.getName(), errorProperties);
	}

	// Private Methods
	private Map<String, String> getGlobalHeaders()
	{
		Map<String, String> headers = new HashMap<String, String>();

		headers.put(ACCEPT_LANGUAGE_HEADER, this.localizationManager.getCurrentLanguage());

		// Without a current user the auth header is left out rather than sent empty.
		if(this.configurationManager.getCurrentUser() != null)
		{
			headers.put(AUTH_TOKEN_HEADER, this.configurationManager.getCurrentUser().getToken());
		}

		if(this.isTablet)
		{
			headers.put(USER_AGENT_HEADER, ANDROID_TABLET_NATIVE_APP_USER_AGENT);
		}
		else
		{
			headers.put(USER_AGENT_HEADER, ANDROID_PHONE_NATIVE_APP_USER_AGENT);
		}

		return headers;
	}

	private Map<String, Object> getGlobalParams()
	{
		return null;
	}

	// HTTP Methods with Callbacks
	public Future<?> get(String serviceName, String serviceUrl, String urlPath, Map<String, String> headers, Map<String, Object> params, final HttpResponseListener httpResponseListener)
	{
		return execute(GET, serviceName, serviceUrl, urlPath, headers, params, httpResponseListener);
	}

	public Future<?> post(final String serviceName, String serviceUrl, String urlPath, Map<String, String> headers, Map<String, Object> params, final HttpResponseListener httpResponseListener)
	{
		return execute(POST, serviceName, serviceUrl, urlPath, headers, params, httpResponseListener);  
	}

	private Future<?> execute(String method, final String serviceName, String serviceUrl, String urlPath, Map<String, String> headers, Map<String, Object> params,
			final HttpResponseListener httpResponseListener)
	{
		// A null URL returns null with no timer started and no callback invoked, so callers must
		// handle a null Future.
		if(serviceUrl == null)
		{
			return null;
		}

		RestServiceTimer.getInstance().start(serviceName);

		// Wraps the caller's listener so the timer for serviceName is stopped, with its success
		// flag, before the caller sees the result. The caller's listener must not be null.
		HttpResponseListener responseListener = new HttpResponseListener()
		{
			@Override
			public void onSuccess(URLConnectionResponse urlConnectionResponse, Object response)
			{
				RestServiceTimer.getInstance().stop(serviceName, true, eventLoggingManager);

				httpResponseListener.onSuccess(urlConnectionResponse, response);
			}

			@Override
			public void onFailure(URLConnectionResponse urlConnectionResponse, Object response, Exception exception)
			{
				RestServiceTimer.getInstance().stop(serviceName, false, eventLoggingManager);

				httpResponseListener.onFailure(urlConnectionResponse, response, exception);
			}
		};

		// Only POST forwards urlPath to the HttpManager; a GET ignores it.
		if(GET.equalsIgnoreCase(method))
		{
			return this.httpManager.get(serviceUrl, buildAllHeaders(headers), buildAllParams(params), responseListener);
		}
		else if(POST.equalsIgnoreCase(method))
		{
			RestServiceTimer.getInstance().start(serviceName);

			return this.httpManager.post(serviceUrl, urlPath, buildAllHeaders(headers), buildAllParams(params), responseListener);
		}

		return null;
	}

	private Map<String, String> buildAllHeaders(Map<String, String> headers)
	{
		Map<String, String> allHeaders = new HashMap<String, String>();

		Map<String, String> globalHeaders = getGlobalHeaders();

		// The putAll order sets precedence: a per-call header with the same name as a common or
		// global one replaces it. For example, a per-call Accept-Language wins over the localized
		// default.
		if(globalHeaders != null)
		{
			allHeaders.putAll(globalHeaders);
		}

		Map<String, String> commonHeaders = getCommonHeaders();

		if(commonHeaders != null)
		{
			allHeaders.putAll(commonHeaders);
		}

		if(headers != null)
		{
			allHeaders.putAll(headers);
		}

		return allHeaders;
	}

	private Map<String, Object> buildAllParams(Map<String, Object> params)
	{
		Map<String, Object> allParams = new HashMap<String, Object>();

		// Null maps at any layer are skipped, so the result is at least an empty map.
		Map<String, Object> globalParams = getGlobalParams();

		if(globalParams != null)
		{
			allParams.putAll(globalParams);
		}

		Map<String, Object> commonParams = getCommonParams();

		if (commonParams != null)
		{
			allParams.putAll(commonParams);
		}

		if(params != null)
		{
			allParams.putAll(params);
		}

		return allParams;
	}
	
	protected String extractConversationId(String idKey, JSONObject jsonObject)
	{
		// A null object is logged and gives null. Otherwise the value under idKey is read with
		// optString, logged and returned.
		if (jsonObject == null)
		{
			Log.d(TAG, "Unable to extract conversation id from json");
			return null;
		}
		
		String conversationId = jsonObject.optString(idKey);

		if (conversationId != null)
		{
			Log.d(TAG, String.format("Saving conversation id %s", conversationId));
		}
		else
		{
			Log.d(TAG, "No conversation id found in response");
		}

		return conversationId;
	}
}
