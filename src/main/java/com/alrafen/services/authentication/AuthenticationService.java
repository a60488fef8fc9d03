/*
 * Declares how a user is authenticated by name and password, with the result reported through a
 * listener, and how the pending request is cancelled.
 */
package com.alrafen.services.authentication;

import com.alrafen.model.user.User;
import com.alrafen.services.user.listeners.UserServiceListener;

/**
 * Interface for the user authentication service.
 *
 */
public interface AuthenticationService {

    void authenticateUser(String userName, String password, UserServiceListener<User> listener);

    void cancelCurrentRequest();

}
