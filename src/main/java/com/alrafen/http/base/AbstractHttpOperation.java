/*
 * Runs one HTTPS request in the background and reports the outcome to a listener. execute calls
 * executeRequest, which installs a TLSv1.2 default socket factory and opens the connection. It
 * places params in the query string or in a body, according to httpRequestMethod and contentType,
 * and reads the reply as a JSON string or as bytes. handleResponse then parses JSON bodies and
 * calls onSuccess for 2xx codes or onFailure otherwise, and exceptions end in onFailure too.
 * setListener must be called before execution, since every path calls the listener without a null
 * check.
 */
package com.alrafen.http.base;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alrafen.http.HttpManager;
import com.alrafen.http.HttpResponseListener;
import com.alrafen.http.response.HttpResponseParser;
import com.alrafen.http.response.URLConnectionResponse;
import com.alrafen.http.trust.CustomX509TrustManager;
import com.alrafen.logger.Logger;
import com.alrafen.services.ServiceRunnable;
import com.alrafen.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An abstract HTTP operation class. All Http operations that need to be executed in the background must extend this class
 */
public abstract class AbstractHttpOperation extends ServiceRunnable implements Serializable {

    /**
     * APPLICATION_JSON is the only one read in this class: it selects a JSON request body and
     * marks replies to read as text.
     */
    public static final String APPLICATION_FORM_URL_ENCODED = "application/x-www-form-urlencoded";
    public static final String APPLICATION_JSON = "application/json";
    public static final String APPLICATION_PDF = "application/pdf";

    private static final String TAG = "AbstractHttpOperation";
    private static final long serialVersionUID = 1L;
    /**
     * Applied to both connect and read, so each phase may wait up to 60000 ms before a
     * SocketTimeoutException.
     */
    private static final int TIMEOUT = 60 * 1000;
    /**
     * Charset for URL encoding and for writing request bodies.
     */
    private static final String KEY_ENCODING = "UTF-8";
    protected String url;
    protected Map<String, String> headers;
    protected Map<String, Object> params;
    protected HttpResponseListener listener;
    private String contentType;
    private String userAgent;
    private HttpResponseParser responseParser;
    /**
     * Wall-clock milliseconds at which executeRequest began; 0 until then.
     */
    private long startTime;
    /**
     * URL the connection actually used, including any query string built for GET; preferred over
     * url when a failure is logged.
     */
    private String fullUrl;

    private static final String IMAGE = "image";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String USER_AGENT = "User-Agent";
    private static final String TLS_PROTOCOL = "TLSv1.2";

    /**
     * Package-private, so only classes in this package build operations; the maps are stored as
     * given, so caller changes made before the request runs are seen.
     */
    AbstractHttpOperation(String url, String contentType, Map<String, String> headers, Map<String, Object> params, HttpResponseParser responseParser) {
        this.url = url;
        this.contentType = contentType;
        this.headers = headers;
        this.params = params;
        this.responseParser = responseParser;
    }

    /**
     * Must return one of HttpManager's GET, POST, PUT or DELETE strings; executeRequest switches
     * on it, and any other value opens no connection.
     */
    protected abstract String httpRequestMethod();

    /**
     * Executes the web service operation.
     */
    @Override
    public void execute() {
        URLConnectionResponse response = null;
        // Never assigned again, so the generic failure path below passes a null body.
        Object parsedData = null;

        try {
            response = executeRequest();

            handleResponse(response);
        } catch (final InterruptedException | SocketTimeoutException | UnknownHostException | SSLException | JSONException e) {
            // Expected network, interruption and parse failures go only to the Android log;
            // response is non-null only if the failure came after the reply was read.
            handleNonFatalException(e, response);
        } catch (Exception e) {
            // Other failures, such as a ClassCastException when an http URL is cast to
            // HttpsURLConnection, go to Logger with the most complete URL known.
            String urlToLog = TextUtils.isEmpty(fullUrl) ? url : fullUrl;

            Logger.breadcrumb(urlToLog);
            Logger.logError(TAG, e);

            listener.onFailure(response, parsedData, e);
        }
    }

    @Override
    public void executeFailure(Exception e) {
        // Reports e with no response or body.
        listener.onFailure(null, null, e);
    }

    /**
     * Makes the actual HTTP request and returns the response.
     */
    private URLConnectionResponse executeRequest() throws InterruptedException, NoSuchAlgorithmException, KeyManagementException, IOException {
        // Stops before any network work if the thread was interrupted.
        checkForInterruption();

        startTime = System.currentTimeMillis();

        HttpsURLConnection urlConnection = null;

        SSLContext sslcontext = SSLContext.getInstance(TLS_PROTOCOL);

        // Passing these to init makes CustomX509TrustManager, not the platform's default trust
        // managers, judge server certificates.
        TrustManager[] trustManagers = {new CustomX509TrustManager()};

        sslcontext.init(null,
                trustManagers,
                null);

        // The factory is a static default for HttpsURLConnection, so it also applies to other
        // HTTPS connections in the process created after this call.
        HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());

        switch (httpRequestMethod()) {
            case HttpManager.GET:
                // No setRequestMethod is needed here, because GET is the connection default.
                URL urlGet = new URL(setupGetParamsOperation());
                urlConnection = (HttpsURLConnection) urlGet.openConnection();

                setupCommonParamsOperation(urlConnection);
                break;
            case HttpManager.DELETE:
                // Without a content type DELETE puts params in the query string like GET; with one
                // it writes a body like POST.
                if (contentType == null) {
                    URL urlDelete = new URL(setupDeleteParamsOperation());
                    urlConnection = (HttpsURLConnection) urlDelete.openConnection();
                    setupCommonParamsOperation(urlConnection);
                    urlConnection.setRequestMethod("DELETE");
                } else {
                    urlConnection = (HttpsURLConnection) new URL(url).openConnection();
                    StringBuilder stringBuilder = setupPostParamsOperation();
                    setupCommonParamsOperation(urlConnection);

                    // setDoOutput, the method and all headers must be set before getOutputStream,
                    // which connects and fixes the request headers.
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestMethod("DELETE");

                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(urlConnection.getOutputStream());
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(bufferedOutputStream, KEY_ENCODING));

                    bufferedWriter.write(stringBuilder.toString());
                    // Closing flushes the buffered body to the connection; unflushed bytes would
                    // not be sent.
                    bufferedWriter.close();
                }
                break;
            case HttpManager.POST:
                urlConnection = (HttpsURLConnection) new URL(url).openConnection();
                StringBuilder stringBuilderPost = setupPostParamsOperation();
                setupCommonParamsOperation(urlConnection);

                // Same ordering as the body DELETE: everything is configured before
                // getOutputStream connects.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");

                BufferedOutputStream bufferedOutputStreamPost = new BufferedOutputStream(urlConnection.getOutputStream());
                BufferedWriter bufferedWriterPost = new BufferedWriter(new OutputStreamWriter(bufferedOutputStreamPost, KEY_ENCODING));

                bufferedWriterPost.write(stringBuilderPost.toString());
                bufferedWriterPost.close();
                break;
            case HttpManager.PUT:
                urlConnection = (HttpsURLConnection) new URL(url).openConnection();
                StringBuilder stringBuilderPut = setupPutParamsOperation();
                setupCommonParamsOperation(urlConnection);

                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("PUT");

                BufferedOutputStream bufferedOutputStreamPut = new BufferedOutputStream(urlConnection.getOutputStream());
                BufferedWriter bufferedWriterPut = new BufferedWriter(new OutputStreamWriter(bufferedOutputStreamPut, KEY_ENCODING));

                bufferedWriterPut.write(stringBuilderPut.toString());
                bufferedWriterPut.close();
                break;
            // Unknown method: urlConnection stays null and null is returned.
            default:
                break;
        }

        URLConnectionResponse response = null;
        if (urlConnection != null) {
            if (urlConnection.getURL() != null) {
                // For GET and query-string DELETE this includes the params appended to url.
                fullUrl = urlConnection.getURL().toString();
            }

            Log.d(TAG, fullUrl);

            // Last interruption check before the reply is awaited.
            checkForInterruption();

            // Connections already opened by getOutputStream ignore this call; for GET and
            // query-string DELETE it opens the connection.
            urlConnection.connect();

            try {
                InputStream inputStream;
                // Codes from 400 up return their body through getErrorStream, since getInputStream
                // throws for them.
                if (urlConnection.getResponseCode() >= 400) {
                    inputStream = urlConnection.getErrorStream();
                } else {
                    inputStream = urlConnection.getInputStream();
                }
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

                response = new URLConnectionResponse();
                response.setResponseCode(urlConnection.getResponseCode());
                response.setHeaders(urlConnection.getHeaderFields());

                // A reply with no body, such as 204 No Content, may carry no Content-Type.
                if (urlConnection.getContentType() != null && urlConnection.getContentType().contains(APPLICATION_JSON)) {
                    // contains rather than equals, so a value such as application/json;
                    // charset=utf-8 still counts as JSON.
                    String responseJson = Utils.extractJSONString(bufferedInputStream);
                    response.setJson(responseJson);
                } else {
                    // Anything else, such as a PDF, is kept as raw bytes and never parsed.
                    byte[] responseBytes = Utils.getBytesFromStream(bufferedInputStream);
                    response.setBytes(responseBytes);
                }
            } finally {
                // Runs after the body has been read fully into the response, and also when reading
                // throws.
                urlConnection.disconnect();
            }
        }
        return response;
    }

    private void handleResponse(URLConnectionResponse response) throws Exception {
        // An interruption after the reply arrived still discards it: execute catches the exception
        // and reports onFailure with this response.
        checkForInterruption();

        // Only 2xx codes count as success; a JSONException from parsing here reaches execute and
        // becomes onFailure with a null body.
        if (isSuccess(response)) {
            listener.onSuccess(response, parseResponse(response));
        } else {
            // Non-2xx replies are still parsed so the listener can read an error payload; a parse
            // failure falls back to a null body plus the exception.
            try {
                listener.onFailure(response, parseResponse(response), null);
            } catch (JSONException e) {
                String message = e.getMessage();
                if (message != null) {
                    Log.e(TAG, message);
                }
                listener.onFailure(response, null, e);
            }
        }
    }

    private Object parseResponse(URLConnectionResponse response) throws Exception {
        Object parsedData = null;

        // A body that is not JSON (a PDF) is handed on as bytes, unparsed.
        if (responseParser != null && response.json != null) {
            // This local startTime times only the parse; the field of the same name keeps the
            // request start.
            final long startTime = System.currentTimeMillis();

            parsedData = responseParser.parseResponse(response);

            final long endTime = System.currentTimeMillis();
            final long elapsedTime = endTime - startTime;

            Log.d(TAG, url + " parsing took " + elapsedTime + " ms");
        }

        return parsedData;
    }

    /**
     * Unlike the generic path in execute, these failures go only to the Android log, not to
     * Logger.
     */
    private void handleNonFatalException(Exception e, URLConnectionResponse response) {
        String message = e.getMessage();

        if (message != null) {
            Log.e(TAG, message);
        }

        listener.onFailure(response, null, e);
    }

    /**
     * Headers with a null key or value are skipped; User-Agent and Content-Type are set
     * afterwards, so they replace any same-named entry from headers.
     */
    private void setupCommonParamsOperation(HttpsURLConnection urlConnection) {
        if (headers != null) {
            for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
                if (headerEntry.getKey() != null && headerEntry.getValue() != null) {
                    urlConnection.setRequestProperty(headerEntry.getKey(), headerEntry.getValue());
                }
            }
        }

        if (userAgent != null) {
            urlConnection.setRequestProperty(USER_AGENT, userAgent);
        }

        if (contentType != null) {
            urlConnection.setRequestProperty(CONTENT_TYPE, contentType);
        }

        urlConnection.setConnectTimeout(TIMEOUT);
        urlConnection.setReadTimeout(TIMEOUT);
    }

    private String setupGetParamsOperation() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(url);

        // True when the URL already ends in ? or just got one, so the first pair needs no &; a URL
        // with a query after ? starts false so the first pair is joined with &.
        boolean shouldInsertDelimiter = true;
        if (!url.contains("?")) {
            stringBuilder.append("?");
        } else if (!url.endsWith("?")) {
            shouldInsertDelimiter = false;
        }

        if (params != null && params.size() > 0) {
            for (Map.Entry<String, Object> paramEntry : params.entrySet()) {
                String key = paramEntry.getKey();
                Object value = paramEntry.getValue();
                if (key != null && value != null) {
                    // Make sure each key does not appear more than once.
                    if (urlContainParam(url, key)) {
                        // Only keys already in url are checked; keys within params cannot repeat
                        // because they come from a Map.
                        continue;
                    }

                    if (shouldInsertDelimiter) {
                        shouldInsertDelimiter = false;
                    } else {
                        stringBuilder.append("&");
                    }

                    // The delimiter for the first element was written above; createNameValuePairs
                    // adds the & between the rest.
                    if (value instanceof List<?>) {
                        stringBuilder.append(createNameValuePairs(key, (List<?>) value));
                        continue;
                    }

                    try {
                        // URLEncoder uses form encoding, so a space becomes + and any & or =
                        // inside a key or value is escaped.
                        stringBuilder.append(URLEncoder.encode(paramEntry.getKey(), KEY_ENCODING));
                        stringBuilder.append("=");
                        stringBuilder.append(URLEncoder.encode(paramEntry.getValue().toString(), KEY_ENCODING));
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 must be supported on every Java platform, so this branch is not
                        // expected to run.
                        e.printStackTrace();
                    }
                }
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Builds the body for POST, PUT and body DELETE; null or empty params give an empty body and
     * nothing is logged.
     */
    private StringBuilder setupPostParamsOperation() {
        StringBuilder stringBuilder = new StringBuilder();
        if (params != null && params.size() > 0) {
            // Only an exact application/json match gives a JSON object, such as {a=1} becoming
            // {"a":1}; a value carrying parameters gets form encoding.
            if (APPLICATION_JSON.equals(contentType)) {
                JSONObject jsonParams = new JSONObject(params);
                stringBuilder.append(jsonParams.toString());
            } else {
                // Pairs follow map iteration order, so {a=1, ids=[3,4]} gives a=1&ids=3&ids=4;
                // unlike the query-string path, no key is checked against the URL.
                boolean firstParam = true;
                for (Map.Entry<String, Object> paramEntry : params.entrySet()) {
                    if (paramEntry.getKey() != null && paramEntry.getValue() != null) {
                        if (firstParam) {
                            firstParam = false;
                        } else {
                            stringBuilder.append("&");
                        }

                        if (paramEntry.getValue() instanceof List<?>) {
                            stringBuilder.append(createNameValuePairs(paramEntry.getKey(), (List<?>) paramEntry.getValue()));
                        } else {
                            try {
                                stringBuilder.append(URLEncoder.encode(paramEntry.getKey(), KEY_ENCODING));
                                stringBuilder.append("=");
                                stringBuilder.append(URLEncoder.encode(paramEntry.getValue().toString(), KEY_ENCODING));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Only the parameter names are logged; their values can hold credentials.
            Log.d(TAG, params.keySet().toString());
        }
        return stringBuilder;
    }

    private StringBuilder setupPutParamsOperation() {
        // PUT bodies are encoded exactly like POST bodies.
        return setupPostParamsOperation();
    }

    private String setupDeleteParamsOperation() {
        // Query-string DELETE builds its URL exactly like GET.
        return setupGetParamsOperation();
    }

    /**
     * Case-insensitive: the URL and key are both lowercased before Android's Uri lists the query
     * names. Returns false if either is null or empty or the URL has no ?.
     */
    private boolean urlContainParam(String urlCombined, String key) {
        boolean contains = false;
        if (key != null && urlCombined != null && urlCombined.length() != 0 && key.length() != 0) {

            if (urlCombined.contains("?")) {
                String lowerCaseUrl = urlCombined.toLowerCase();

                Uri uri = Uri.parse(lowerCaseUrl);
                Set<String> paramNames = uri.getQueryParameterNames();

                String lowerKey = key.toLowerCase();
                contains = paramNames.contains(lowerKey);
            }
        }
        return contains;
    }

    /**
     * Repeats key once per element, so key id with [1,2,3] gives id=1&id=2&id=3; an empty list
     * gives an empty string.
     */
    private String createNameValuePairs(String key, List<?> valueList) {
        StringBuilder stringBuilder = new StringBuilder();
        int counter = 0;

        for (Object value : valueList) {
            try {
                stringBuilder.append(URLEncoder.encode(key, KEY_ENCODING));
                stringBuilder.append("=");
                stringBuilder.append(URLEncoder.encode(value.toString(), KEY_ENCODING));

                // counter counts the pairs already written, so the last element gets no trailing
                // &.
                if (counter < valueList.size() - 1) {
                    stringBuilder.append("&");
                }

                counter++;
            } catch (UnsupportedEncodingException e) {
                String message = e.getMessage();

                if (message != null) {
                    Log.d(TAG, message);
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Must be called before execution, because every outcome path calls the listener without a
     * null check.
     */
    public void setListener(HttpResponseListener httpResponseListener) {
        this.listener = httpResponseListener;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Takes effect only if set before execution, when it is applied with the other request
     * properties.
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    private boolean isSuccess(URLConnectionResponse response) {
        int statusCode = response.getResponseCode();
        Log.v(TAG, String.format("statusCode: %d", statusCode));
        // Integer division maps 200 to 299 onto 2: 204 passes, while 304 gives 3 and fails.
        return statusCode / 100 == 2;
    }

    /**
     * isInterrupted leaves the flag set, so later checks on the same thread also throw.
     */
    private void checkForInterruption() throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
    }
}
