package com.alrafen.services.user;

import com.alrafen.model.user.TermsOfUse;
import com.alrafen.model.user.User;
import com.alrafen.services.user.listeners.UserServiceListener;

/**
 * The signed-in user's details and the terms of use.
 */
public interface UserService {

    /**
     * Fills the user's profile, roles and organizations.
     */
    void fetchUserDetails(User user, UserServiceListener<User> listener);

    /**
     * Gets the terms of use, which become the current ones.
     */
    void getTermsOfUse(UserServiceListener<TermsOfUse> listener);

    void cancelCurrentRequest();
}
