/*
 * POST operation: its method name sends executeRequest to the branch that writes params as a form
 * or JSON body, chosen by contentType.
 */
package com.alrafen.http.base;

import com.alrafen.http.response.HttpResponseParser;

import java.util.Map;

public class PostOperation extends AbstractHttpOperation {

    private static final String TAG = "com.alrafen.http.base.PostOperation";
    private static final long serialVersionUID = 1L;

    public PostOperation(String url, String contentType, Map<String, String> headers, Map<String, Object> params, HttpResponseParser responseParser) {
        super(url, contentType, headers, params, responseParser);
    }

    @Override
    protected String httpRequestMethod() {
        return "POST";
    }
}
