/*
 * PUT operation: reuses PostOperation's constructor, and its method name selects the PUT branch,
 * which encodes the body exactly as POST does.
 */
package com.alrafen.http.base;

import com.alrafen.http.response.HttpResponseParser;

import java.util.Map;

public class PutOperation extends PostOperation {

    private static final String TAG = "com.alrafen.http.base.PutOperation";
    private static final long serialVersionUID = -2781416083129827669L;

    public PutOperation(String url, String contentType, Map<String, String> headers, Map<String, Object> params, HttpResponseParser responseParser) {
        super(url, contentType, headers, params, responseParser);
    }

    @Override
    protected String httpRequestMethod() {
        return "PUT";
    }
}
