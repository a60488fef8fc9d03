/*
 * Builds User objects from JSON in two steps: buildUser creates the user with only its id and
 * token, and buildUserDetails later fills names, email, the acceptance flag, roles and
 * organizations onto that same instance. Organization entries are passed to an injected
 * OrganizationBuilder, which must be set before details containing an organization array are
 * built. When exactly one organization is parsed, it also becomes the current organization.
 */
package com.alrafen.model.builders.user;

import com.alrafen.model.builders.organization.OrganizationBuilder;
import com.alrafen.model.organization.Organization;
import com.alrafen.model.user.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserBuilder {

    private static final String USER_ID_KEY = "userid";
    private static final String TOKEN_KEY = "token";
    private static final String FIRST_NAME_KEY = "firstName";
    private static final String LAST_NAME_KEY = "lastName";
    private static final String MIDDLE_NAME_KEY = "middleName";
    private static final String LOGIN_NAME_KEY = "loginName";
    private static final String EMAIL_KEY = "email";
    private static final String IS_ACCEPTED_TERM_AND_CONDITION_KEY = "isAcceptedTermAndCondition";
    private static final String ROLES_KEY = "roles";
    private static final String ORGANIZATIONS_KEY = "Organizations";

    private OrganizationBuilder organizationBuilder;
    private TermsOfUseBuilder termsOfUseBuilder;

    public void setOrganizationBuilder(OrganizationBuilder organizationBuilder) {
        this.organizationBuilder = organizationBuilder;
    }

    public void setTermsOfUseBuilder(TermsOfUseBuilder termsOfUseBuilder) {
        this.termsOfUseBuilder = termsOfUseBuilder;
    }

    public User buildUser(JSONObject jsonObject) {
        if (jsonObject == null) { return null; }
        User user = new User();
        user.setUserId(jsonObject.optString(USER_ID_KEY, null));
        user.setToken(jsonObject.optString(TOKEN_KEY, null));
        return user;
    }

    /**
     * Mutates the given user in place and does nothing if either argument is null. Roles and
     * organizations keep their previous values when their arrays are absent or not arrays.
     */
    public void buildUserDetails(User user, JSONObject jsonObject) {
        if (user == null || jsonObject == null) { return; }
        user.setFirstName(jsonObject.optString(FIRST_NAME_KEY, null));
        user.setLastName(jsonObject.optString(LAST_NAME_KEY, null));
        user.setMiddleName(jsonObject.optString(MIDDLE_NAME_KEY, null));
        user.setLoginName(jsonObject.optString(LOGIN_NAME_KEY, null));
        user.setEmail(jsonObject.optString(EMAIL_KEY, null));
        // The acceptance flag defaults to false when the key is missing or not a boolean.
        user.setAcceptedTou(jsonObject.optBoolean(IS_ACCEPTED_TERM_AND_CONDITION_KEY, false));

        JSONArray rolesJSONArray = jsonObject.optJSONArray(ROLES_KEY);
        if (rolesJSONArray != null) {
            ArrayList<Integer> roles = new ArrayList<>();
            for (int i = 0; i < rolesJSONArray.length(); i++) {
                // optInt stores 0 for entries that aren't numbers, so [3, "x"] becomes [3, 0].
                roles.add(rolesJSONArray.optInt(i));
            }
            user.setRoles(roles);
        }

        JSONArray organizationsJSONArray = jsonObject.optJSONArray(ORGANIZATIONS_KEY);
        if (organizationsJSONArray != null) {
            ArrayList<Organization> organizations = new ArrayList<>();
            for (int i = 0; i < organizationsJSONArray.length(); i++) {
                // optJSONObject gives null for entries that aren't objects; any entry the
                // organization builder turns into null is dropped from the list.
                JSONObject orgJSONObject = organizationsJSONArray.optJSONObject(i);
                Organization org = organizationBuilder.buildOrganization(orgJSONObject);
                if (org != null) {
                    organizations.add(org);
                }
            }
            user.setOrganizations(organizations);
            // With no organizations or with two or more, the current organization is left as it
            // was.
            if (organizations.size() == 1) {
                user.setCurrentOrganization(organizations.get(0));
            }
        }
    }

}
