/*
 * DELETE operation: extends PostOperation only for its constructor, while executeRequest picks the
 * query-string or body form by whether contentType is null.
 */
package com.alrafen.http.base;

import com.alrafen.http.response.HttpResponseParser;

import java.util.Map;

public class DeleteOperation extends PostOperation {

    private static final String TAG = "com.alrafen.http.base.DeleteOperation";
    private static final long serialVersionUID = 680141161568862029L;

    public DeleteOperation(String url, String contentType, Map<String, String> headers, Map<String, Object> params, HttpResponseParser responseParser) {
        super(url, contentType, headers, params, responseParser);
    }

    @Override
    protected String httpRequestMethod() {
        return "DELETE";
    }
}
