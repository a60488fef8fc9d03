package com.alrafen.services.user.listeners;

import com.alrafen.model.error.Error;

/**
 * Callback for the results of user and authentication service requests.
 *
 */
public interface UserServiceListener<T> {

    // Success callback
    void onSuccess(T object);

    // Failure callback
    void onFailure(Error serviceError);

}
