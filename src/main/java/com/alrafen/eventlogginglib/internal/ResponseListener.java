package com.alrafen.eventlogginglib.internal;

/**
 * Response listener for event submission operation
 */
public interface ResponseListener {
    /**
     * Called after a post when the server returned a 2xx status; onFailure covers every other
     * outcome of the response.
     */
    void onSuccess();

    void onFailure();
}
