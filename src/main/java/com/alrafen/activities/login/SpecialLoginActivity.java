/*
 * A login screen that reuses the parent's validation, authentication and username storage, but
 * swaps in its own layout and a smaller set of buttons with no website or privacy controls.
 * onCreate first runs the parent's setup, then inflates the special layout and rebinds the
 * services, input fields and button listeners to the new views, so the inherited handlers read
 * from them. startNextActivity is overridden to insert the home page into the chain of screens
 * shown after login.
 */
package com.alrafen.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alrafen.R;
import com.alrafen.activities.termsofuse.TermsOfUseActivity;
import com.alrafen.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Login screen variant with its own layout that, after login, also opens the home page before the vehicle search.
 */
public class SpecialLoginActivity extends LoginActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The parent builds its own screen first; if the configuration is missing it has already
        // returned, and this method returns too.
        super.onCreate(savedInstanceState);
        if (getConfigurationManager() == null)
        {
            return;
        }

        // Replacing the content view means the views bound by the parent are no longer shown, so
        // each field and listener is bound again against this layout.
        setContentView(R.layout.special_login_activity_layout);
        userService = getServiceFactory().createUserService();
        authenticationService = getServiceFactory().createAuthenticationService();
        usernameEditText = (EditText) findViewById(R.id.usernameEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        // Fills the saved username into the new field, as the parent does for its own layout.
        usernameEditText.setText(getUsername());
        usernameEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        passwordEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        Button loginButton = (Button) findViewById(R.id.loginButton);

        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same check as the parent's: both fields must be non-empty before
                // authenticateUser runs.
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


        Button termsOfUseButton = (Button) findViewById(R.id.touButton);
        termsOfUseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(getActivityFactory().getTermsOfUseActivityIntent(SpecialLoginActivity.this,
                            TermsOfUseActivity.Mode.DISPLAY));
            }
        });


        Button contactUsButton = (Button) findViewById(R.id.contactUsButton);
        contactUsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(getActivityFactory().getContactUsActivityIntent(SpecialLoginActivity.this));
            }
        });

        ((TextView) findViewById(R.id.versionTextView)).setText(
                getString(R.string.appVersion, getConfigurationManager().getFullAppVersion()));

        // Reads the error extra again so that the inherited onResume shows it as it does in the
        // parent.
        Bundle extras = getIntent().getExtras();

        if (extras != null)
        {
            errorMessage = extras.getString(ERROR_MESSAGE);
        }
    }

    /**
     * Same chain as the base login flow, with the home page opened before the vehicle search.
     */
    @Override
    protected void startNextActivity()
    {
        // Builds the same optional terms and organization steps as the parent before the fixed
        // ending of the chain.
        User user = getCurrentUser();
        List<Intent> intentList = new ArrayList<Intent>();

        if (!user.hasAcceptedTou())
        {
            intentList.add(getActivityFactory().getTermsOfUseActivityIntent(this, TermsOfUseActivity.Mode.ACCEPT));
        }

        if (user.hasMultipleOrgs())
        {
            intentList.add(getActivityFactory().getOrganizationSelectionActivityIntent(this));
        }
        else
        {
            getEventLoggingManager().setOrganizationId(
                    Integer.toString(user.getCurrentOrganization().getOrganizationId()));
        }

        // The home page comes before vehicle search. For a user who has accepted the terms and has
        // one organization, the list is home page then vehicle search, and the home page starts
        // carrying vehicle search as its next intent.
        intentList.add(getActivityFactory().getHomePageActivityIntent(this));
        intentList.add(getActivityFactory().getFindVehicleActivityIntent(this));

        // Each intent except the last carries its successor under "nextIntent", and only the first
        // one is started.
        for (int i = 0; i < intentList.size() - 1; i++)
        {
            Intent intent = intentList.get(i);
            Intent nextIntent = intentList.get(i + 1);
            intent.putExtra("nextIntent", nextIntent);
        }

        startActivity(intentList.get(0));
    }
}
