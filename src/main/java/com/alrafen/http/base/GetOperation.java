/*
 * GET operation: always passes a null content type, so no Content-Type header is sent and params
 * always go in the query string.
 */
package com.alrafen.http.base;

import com.alrafen.http.response.HttpResponseParser;

import java.util.Map;

/***
 * Http Get operation
 */
public class GetOperation extends AbstractHttpOperation {
    private static final String TAG = "com.alrafen.http.base.GetOperation";
    private static final long serialVersionUID = 1L;

    /***
     * Constructs a get operation
     */
    public GetOperation(String url, Map<String, String> headers, Map<String, Object> params, HttpResponseParser responseParser) {
        super(url, null, headers, params, responseParser);
    }

    @Override
    protected String httpRequestMethod() {
        return "GET";
    }
}
