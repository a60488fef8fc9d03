package com.alrafen.services.authentication.listeners;

import com.alrafen.model.error.Error;

/**
 * Callback for the results of authentication service requests.
 *
 */
public interface AuthenticationServiceListener<T> {

    // Success callback
    void onSuccess(T object);

    // Failure callback
    void onFailure(Error serviceError);

}
