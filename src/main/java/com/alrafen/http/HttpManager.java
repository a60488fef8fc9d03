/*
 * Front end for HTTPS requests: each public method passes a method name, URL, optional content
 * type, headers, params and a parser to execute. execute builds the matching operation and
 * attaches a listener that forwards results to the caller's listener. It then submits the
 * operation to the thread manager. The caller gets a Future at once, and results reach the
 * listener later from the operation's execute, not from these methods. setThreadManager must run
 * before any request, since execute uses threadManager without a check.
 */
package com.alrafen.http;

import com.alrafen.configuration.ConfigurationManager;
import com.alrafen.events.RestServiceTimer;
import com.alrafen.http.base.AbstractHttpOperation;
import com.alrafen.http.base.DeleteOperation;
import com.alrafen.http.base.GetOperation;
import com.alrafen.http.base.PostOperation;
import com.alrafen.http.base.PutOperation;
import com.alrafen.http.response.HttpResponseParser;
import com.alrafen.http.response.JsonResponseParser;
import com.alrafen.http.response.URLConnectionResponse;
import com.alrafen.model.builders.error.ErrorBuilder;
import com.alrafen.threads.ThreadManager;

import java.util.Map;
import java.util.concurrent.Future;

public class HttpManager {

    public static final String HTTP_OPERATION_KEY = "HTTP_OPERATION_KEY";
    public static final String HTTP_OPERATION_ERROR_KEY = "HTTP_OPERATION_ERROR_KEY";
    public static final String HTTP_OPERATION_STARTED_BROADCAST = "HTTP_OPERATION_STARTED_BROADCAST";
    public static final String HTTP_OPERATION_FINISHED_BROADCAST = "HTTP_OPERATION_FINISHED_BROADCAST";
    public static final String HTTP_OPERATION_FAILED_BROADCAST = "HTTP_OPERATION_FAILED_BROADCAST";
    public static final String HTTP_OPERATION_URL_KEY = "HTTP_OPERATION_URL_KEY";

    /**
     * Method names that execute compares case-insensitively and that each operation's
     * httpRequestMethod returns, so the switch in AbstractHttpOperation can match them.
     */
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";

    private ErrorBuilder errorBuilder;
    private ThreadManager threadManager;
    private ConfigurationManager configurationManager;
    private RestServiceTimer restServiceTimer;

    /**
     * Only the timer is fetched here; the thread manager, configuration manager and error builder
     * arrive later through the setters.
     */
    public HttpManager() {
        restServiceTimer = RestServiceTimer.getInstance();
    }

    /**
     * Required before any request: execute submits every operation through this manager.
     */
    public void setThreadManager(ThreadManager threadManager) {
        this.threadManager = threadManager;
    }

    public void setConfigurationManager(ConfigurationManager configurationManager) {
        this.configurationManager = configurationManager;
    }

    public void setErrorBuilder(ErrorBuilder errorBuilder) {
        this.errorBuilder = errorBuilder;
    }

    /**
     * GET with params in the query string; a fresh JsonResponseParser parses the reply only when
     * it is JSON.
     */
    public Future<?> get(String url, Map<String, String> headers, Map<String, Object> params, HttpResponseListener httpResponseListener) {
        return execute(GET, url, null, headers, params, new JsonResponseParser(), httpResponseListener);
    }

    /**
     * No content type is passed, so the operation puts params in the query string, as for GET.
     */
    public Future<?> delete(String url, Map<String, String> headers, Map<String, Object> params, HttpResponseListener httpResponseListener) {
        return execute(DELETE, url, null, headers, params, new JsonResponseParser(), httpResponseListener);
    }

    /**
     * With a non-null content type the params go in the request body, encoded as for POST.
     */
    public Future<?> delete(String url, String contentType, Map<String, String> headers, Map<String, Object> params, HttpResponseListener httpResponseListener) {
        return execute(DELETE, url, contentType, headers, params, new JsonResponseParser(), httpResponseListener);
    }

    /**
     * contentType decides the body format: exactly application/json gives a JSON object, and any
     * other value gives form encoding.
     */
    public Future<?> post(String url, String contentType, Map<String, String> headers, Map<String, Object> params, HttpResponseListener httpResponseListener) {
        return execute(POST, url, contentType, headers, params, new JsonResponseParser(), httpResponseListener);
    }

    public Future<?> put(String url, String contentType, Map<String, String> headers, Map<String, Object> params, HttpResponseListener httpResponseListener) {
        return execute(PUT, url, contentType, headers, params, new JsonResponseParser(), httpResponseListener);
    }

    /**
     * No headers, params or parser, so the body passed to the listener is null and the reply stays
     * in the response as a JSON string or bytes.
     */
    public Future<?> get(String url, final HttpResponseListener httpResponseListener) {
        return execute(GET, url, null, null, null, null, httpResponseListener);
    }

    private Future<?> execute(String type, String url, String contentType, Map<String, String> headers, Map<String, Object> params, HttpResponseParser httpResponseParser,
                              final HttpResponseListener httpResponseListener) {
        AbstractHttpOperation httpOperation;

        // Any type other than POST, PUT or DELETE falls through to GET, which drops contentType;
        // type must not be null.
        if (type.equalsIgnoreCase(POST)) {
            httpOperation = new PostOperation(url, contentType, headers, params, httpResponseParser);
        } else if (type.equalsIgnoreCase(PUT)) {
            httpOperation = new PutOperation(url, contentType, headers, params, httpResponseParser);
        } else if (type.equalsIgnoreCase(DELETE)) {
            httpOperation = new DeleteOperation(url, contentType, headers, params, httpResponseParser);
        } else {
            httpOperation = new GetOperation(url, headers, params, httpResponseParser);
        }

        // The operation holds its own forwarding listener; httpResponseListener must be non-null
        // or the forwarding calls throw when the operation reports.
        httpOperation.setListener(new HttpResponseListener() {
            @Override
            public void onSuccess(URLConnectionResponse response, Object body) {
                httpResponseListener.onSuccess(response, body);
            }

            @Override
            public void onFailure(URLConnectionResponse response, Object body, Exception e) {
                httpResponseListener.onFailure(response, body, e);
            }
        });

        // The Future comes from runInBackground; the response is delivered through the listener,
        // not through this value.
        return threadManager.runInBackground(httpOperation);
    }
}
