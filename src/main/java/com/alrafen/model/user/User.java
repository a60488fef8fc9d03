/*
 * Holds the signed-in user's state in one mutable object: the sign-in token, profile fields,
 * terms-of-use acceptance, role codes, the organizations the user belongs to and the one currently
 * chosen. `UserServiceImpl.fetchUserDetails` passes an existing `User` to its builder to fill in,
 * then hands that same instance to the listener. So the fields are written in place rather than a
 * new object being returned. Callers share the instance, and any setter changes what every holder
 * sees.
 */
package com.alrafen.model.user;

import com.alrafen.model.organization.Organization;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user: the sign-in token, the profile from the user details, and the organization chosen.
 */
public class User {

    private String userId;
    private String token;
    private String firstName;
    private String lastName;
    private String middleName;
    private String loginName;
    private String password;
    private String email;
    private boolean acceptedTou;
    /**
     * Role codes as integers; null until details are filled in.
     */
    private ArrayList<Integer> roles;
    /**
     * Every organization the user may act for; `currentOrganization` is the one chosen among them.
     */
    private List<Organization> organizations;
    private Organization currentOrganization;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean hasAcceptedTou() {
        return acceptedTou;
    }

    public void setAcceptedTou(boolean acceptedTou) {
        this.acceptedTou = acceptedTou;
    }

    public ArrayList<Integer> getRoles() {
        return roles;
    }

    public void setRoles(ArrayList<Integer> roles) {
        this.roles = roles;
    }

    public List<Organization> getOrganizations() {
        return organizations;
    }

    public void setOrganizations(List<Organization> organizations) {
        this.organizations = organizations;
    }

    public Organization getCurrentOrganization() {
        return currentOrganization;
    }

    public void setCurrentOrganization(Organization currentOrganization) {
        this.currentOrganization = currentOrganization;
    }

    public boolean hasMultipleOrgs() {
        // A null list or a list of one gives false, and two or more give true. For example,
        // `organizations` holding `[A, B]` gives size 2 > 1, so true.
        return organizations != null && organizations.size() > 1;
    }
}
