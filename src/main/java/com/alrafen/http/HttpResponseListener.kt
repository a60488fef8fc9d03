package com.alrafen.http

import com.alrafen.http.response.URLConnectionResponse

/**
 * Listener used to return url responses to the calling classes.
 */
interface HttpResponseListener {
    /**
     * Called on success.
     * @param data returned object
     */
    fun onSuccess(httpResponse: URLConnectionResponse, data: Any?)

    /**
     * Called for failure.
     * @param exception exception caught
     */
    fun onFailure(httpResponse: URLConnectionResponse, data: Any?, exception: Exception)
}
