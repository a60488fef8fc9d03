/*
 * Shows the login form, checks that both fields are filled, then authenticates the credentials and
 * fetches the user's details through the two services before moving on. onCreate wires the buttons
 * and reads any ERROR_MESSAGE extra into errorMessage, which onResume shows once and then clears.
 * A successful login runs authenticateUser, then fetchUserDetails, then handleUserAuthenticated on
 * the UI thread. That last step rejects users with no organizations and otherwise calls
 * startNextActivity to launch a chain of intents. The last username entered is kept in private
 * shared preferences and filled back into the form on the next start.
 */
package com.alrafen.activities.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.marketing.mobile.MobileCore;
import com.alrafen.R;
import com.alrafen.activities.BaseActivity;
import com.alrafen.activities.termsofuse.TermsOfUseActivity;
import com.alrafen.events.EventDetailKeys;
import com.alrafen.events.EventNames;
import com.alrafen.model.user.User;
import com.alrafen.services.authentication.AuthenticationService;
import com.alrafen.services.user.UserService;
import com.alrafen.services.user.listeners.UserServiceListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This is the first screen that the user sees when launching the app. From this screen the user can login to the app or
 * navigate to other informational screens such as the terms of use, privacy policy, contact us, or the mobile website.
 */
public class LoginActivity extends BaseActivity
{
    /**
     * Intent extra key under which a caller passes an error text; onCreate reads it and onResume
     * displays it.
     */
    public static final String ERROR_MESSAGE = "ERROR_MESSAGE";
    /**
     * Name of the private shared preferences file holding the last username, read by getUsername
     * and written by saveUsername.
     */
    private static final String PREF_NAME = "turnin";
    private static final String TAG = LoginActivity.class.getName();
    private static final String USER_NAME_PREF = "username";
    /**
     * Protected so a subclass that inflates another layout can rebind the services and fields that
     * the shared handlers use.
     */
    protected AuthenticationService authenticationService;
    /**
     * Pending error from the launch intent; it is non-null only until the next onResume shows it.
     */
    protected String errorMessage;
    protected EditText passwordEditText;
    protected UserService userService;
    protected EditText usernameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without a configuration the screen can't be built, so setup stops here; onResume then
        // reports the missing configuration.
        if (getConfigurationManager() == null)
        {
            return;
        }

        setContentView(R.layout.login_activity_layout);
        userService = getServiceFactory().createUserService();
        authenticationService = getServiceFactory().createAuthenticationService();
        usernameEditText = (EditText) findViewById(R.id.usernameEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        // Fills in the last saved username; getUsername returns null when none has been saved,
        // which leaves the field empty.
        usernameEditText.setText(getUsername());
        // Keeps the keyboard from switching to full-screen extract mode, for example in landscape.
        usernameEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        passwordEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        Button loginButton = (Button) findViewById(R.id.loginButton);

        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Blocks logins with an empty field; for example, username "a" with an empty
                // password shows the prompt instead of authenticating.
                if (!isLoginValid())
                {
                    displayError(getString(R.string.error), getString(R.string.enterUsernameAndPassword));
                }
                else
                {
                    authenticateUser();
                }
            }
        });
        Button websiteButton = (Button) findViewById(R.id.websiteButton);
        // The website button is wired only when a non-empty URL is configured; otherwise it is
        // removed from the layout.
        if (getConfigurationManager().getMobileWebSiteUrl() != null &&
            getConfigurationManager().getMobileWebSiteUrl().length() > 0)
        {

            websiteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    goToWebsite();
                }
            });
        }
        else
        {
            websiteButton.setVisibility(View.GONE);
        }

        Button termsOfUseButton = (Button) findViewById(R.id.touButton);
        termsOfUseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(getActivityFactory().getTermsOfUseActivityIntent(LoginActivity.this,
                            TermsOfUseActivity.Mode.DISPLAY));
            }
        });

        Button privacyPolicyButton = (Button) findViewById(R.id.privacyButton);
        privacyPolicyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Nothing happens when no privacy URL is configured; the button stays visible but
                // does nothing.
                if (getConfigurationManager().getPrivacyPolicyUrl() != null &&
                    getConfigurationManager().getPrivacyPolicyUrl().length() > 0)
                {
                    goToWebsite(getConfigurationManager().getPrivacyPolicyUrl());
                }
            }
        });

        // For KIA and Hyundai hide the privacy policy button
        if (getConfigurationManager().isKia() || getConfigurationManager().isHyundai())
        {
            privacyPolicyButton.setVisibility(View.GONE);
        }

        Button contactUsButton = (Button) findViewById(R.id.contactUsButton);
        contactUsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(getActivityFactory().getContactUsActivityIntent(LoginActivity.this));
            }
        });

        ((TextView) findViewById(R.id.versionTextView)).setText(
                getString(R.string.appVersion, getConfigurationManager().getFullAppVersion()));

        customizeScreen();
        // The error extra is only stored here; onResume displays it once the screen is visible.
        Bundle extras = getIntent().getExtras();

        if (extras != null)
        {
            errorMessage = extras.getString(ERROR_MESSAGE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // Here a missing configuration produces an error dialog, instead of the silent return in
        // onCreate.
        if (getConfigurationManager() == null)
        {
            displayError(getString(R.string.configsNukedErrorTitle), getString(R.string.configsNukedErrorMessage));
            return;
        }

        if (errorMessage != null)
        {
            displayError(getString(R.string.error), errorMessage);
            // Cleared so the same error isn't shown again when the screen resumes later.
            errorMessage = null;
        }

        // The page-view state is sent through MobileCore only when the configuration's isGMF flag
        // is set.
        if (getConfigurationManager().isGMF())
        {
            HashMap<String, String> event = new HashMap<String, String>();
            event.put("screenName", "Login");
            MobileCore.trackState("gmfdsapp.pageView", event);
        }
    }

    private void customizeScreen()
    {
        // Shows the dealer notice for the same two brand flags that hide the privacy policy button
        // in onCreate.
        if (getConfigurationManager().isKia() || getConfigurationManager().isHyundai())
        {
            TextView textView = (TextView) findViewById(R.id.forUSDealersTextView);
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Authenticates the user with the entered credentials and then fetches the user details.
     */
    protected void authenticateUser()
    {
        if (getConfigurationManager() == null)
        {
            return;
        }

        // Cancelling the progress dialog cancels the current request of both services, because
        // either step may be in flight.
        displayProgressDialog(getString(R.string.authenticating), new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                authenticationService.cancelCurrentRequest();
                userService.cancelCurrentRequest();
            }
        });

        // The credentials are read when the request starts. A successful authentication leads
        // straight into fetching the full user details, so handleUserAuthenticated runs only after
        // both calls succeed.
        authenticationService.authenticateUser(usernameEditText.getText().toString(), passwordEditText.getText()
            .toString(), new UserServiceListener<User>()
        {
            @Override
            public void onSuccess(User result)
            {
                userService.fetchUserDetails(result, new UserServiceListener<User>()
                {
                    @Override
                    public void onSuccess(User result)
                    {
                        handleUserAuthenticated(result);
                    }


                    @Override
                    public void onFailure(com.alrafen.model.error.Error error)
                    {
                        // A failed detail fetch is reported the same way as a failed login.
                        dismissProgressDialog();
                        handleUserAuthenticationFailure(error);
                    }
                });
            }


            @Override
            public void onFailure(com.alrafen.model.error.Error error)
            {
                dismissProgressDialog();
                handleUserAuthenticationFailure(error);
            }
        });
    }

    /**
     * Check to make sure that the username and password meet the minimum requirements
     *
     * @return true if the required fields are filled in, false otherwise
     */
    protected boolean isLoginValid()
    {
        // TextUtils.isEmpty rejects only empty text, so entries made only of spaces pass this
        // check.
        return !TextUtils.isEmpty(usernameEditText.getText().toString()) &&
            !TextUtils.isEmpty(passwordEditText.getText().toString());
    }

    /**
     * Once the user has been authenticated the username is saved and the next activity is started. A user without
     * any organizations is logged out and the login is treated as a failure.
     *
     * @param user The logged in user
     */
    private void handleUserAuthenticated(final User user)
    {
        // The username is stored before the organization check, so it is kept even if the login is
        // then rejected.
        saveUsername(usernameEditText.getText().toString());
        // Dialog dismissal and navigation go through runOnUiThread, so they work whichever thread
        // the service callback uses.
        runOnUiThread(() ->
        {
            dismissProgressDialog();

            // A null or empty organization list rejects the login: a failure event with status 403
            // is logged, the session is logged out, and the failure handler receives an
            // HTTP_FORBIDDEN error.
            if (user.getOrganizations() == null || user.getOrganizations().size() <= 0)
            {
                Log.d(TAG, String.format("%s does not have any organizations, can't allow them to login",
                            user.getLoginName()));
                getEventLoggingManager().logEvent(EventNames.LOGIN_FAILURE.getName(),
                        EventDetailKeys.STATUS_CODE.getKey(), "403", EventDetailKeys.REASON.getKey(),
                        "User does not have any orgs");
                logout(false);
                handleUserAuthenticationFailure(
                        new com.alrafen.model.error.Error(HttpURLConnection.HTTP_FORBIDDEN));
                return;
            }

            // The login action is tracked only for the isGMF configuration, and only when a
            // current organization is set.
            if (getConfigurationManager().isGMF() && user.getCurrentOrganization() != null)
            {
                MobileCore.trackAction("gmfdsapp.login", buildAdobeLoginParams(user));
            }
            startNextActivity();
        });
    }

    /**
     * Builds the chain of screens to show after login; each intent carries the next one, and the first is started.
     */
    protected void startNextActivity()
    {
        // The user is read through getCurrentUser rather than passed in as a parameter.
        User user = getCurrentUser();
        List<Intent> intentList = new ArrayList<Intent>();

        // The terms screen comes first, in ACCEPT mode, and only for users who haven't accepted
        // the terms.
        if (!user.hasAcceptedTou())
        {
            intentList.add(getActivityFactory().getTermsOfUseActivityIntent(this, TermsOfUseActivity.Mode.ACCEPT));
        }

        // With several organizations the user picks one on a selection screen; otherwise the
        // current organization's id is set on the event logger right away.
        if (user.hasMultipleOrgs())
        {
            intentList.add(getActivityFactory().getOrganizationSelectionActivityIntent(this));
        }
        else
        {
            getEventLoggingManager().setOrganizationId(
                    Integer.toString(user.getCurrentOrganization().getOrganizationId()));
        }

        // Vehicle search always ends the chain, so the list is never empty and index 0 below is
        // always valid.
        intentList.add(getActivityFactory().getFindVehicleActivityIntent(this));

        // Links each intent to its successor under the "nextIntent" extra; the last one gets none.
        // For a user who must accept the terms and has several organizations, the list is terms,
        // selection, vehicle search: terms carries selection, selection carries vehicle search,
        // and only terms is started here.
        for (int i = 0; i < intentList.size() - 1; i++)
        {
            Intent intent = intentList.get(i);
            Intent nextIntent = intentList.get(i + 1);
            intent.putExtra("nextIntent", nextIntent);
        }

        startActivity(intentList.get(0));
    }

    /**
     * Save the user name in the shared preferences
     *
     * @param userName the username to save
     */
    private void saveUsername(String userName)
    {
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USER_NAME_PREF, userName);
        // commit writes the change to storage synchronously.
        editor.commit();
    }

    /**
     * Get the user name that was saved in the shared prefs.
     *
     * @return The user name that was saved in the shared prefs or null if none was saved.
     */
    protected String getUsername()
    {
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns null when no username has been saved.
        return prefs.getString(USER_NAME_PREF, null);
    }
}
