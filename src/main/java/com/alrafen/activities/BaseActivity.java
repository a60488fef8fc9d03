/*
 * Base for the app's screens: it reports resume and pause to the shared TurnInContext singleton
 * and exposes that context's managers and factories. It wires a custom navigation bar in onStart
 * and offers dialog helpers that go through runOnUiThread. It also provides navigation back to
 * earlier screens using activity-stack flags, logout, mapping of error objects to messages, and
 * building an analytics map from a user. The progressDialog field is shared state:
 * displayProgressDialog sets it and dismissProgressDialog clears it. The navigation bar lookup in
 * onStart needs the content view to be set first, normally in the subclass's onCreate.
 */
package com.alrafen.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alrafen.R;
import com.alrafen.TurnInContext;
import com.alrafen.activities.factory.ActivityFactory;
import com.alrafen.activities.login.UserRoles;
import com.alrafen.configuration.ConfigurationManager;
import com.alrafen.eventlogginglib.EventLoggingManager;
import com.alrafen.events.EventCategory;
import com.alrafen.events.EventNames;
import com.alrafen.google.GoogleAnalyticsWrapper;
import com.alrafen.localization.LocalizationManager;
import com.alrafen.model.organization.Organization;
import com.alrafen.model.user.User;
import com.alrafen.scanner.ScannerManager;
import com.alrafen.services.factory.ServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Abstract, so each screen extends it and overrides showLogoutMenuOption or showSettingsMenuOption
 * to opt into the navigation bar icons.
 */
public abstract class BaseActivity extends Activity {

    public static final String PING_BROADCAST = "ping";
    public static final String PING_TYPE = "type";

    public static final String PING_TYPE_SHOW = "show";
    public static final String PING_TYPE_HIDE = "hide";
    /**
     * Extra key whose value getNextIntent reads back as an Intent.
     */
    public static final String NEXT_INTENT = "nextIntent";
    /**
     * The dialog most recently created by displayProgressDialog, or null after
     * dismissProgressDialog; it is read and written only inside runnables passed to runOnUiThread.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the same text as the literal "vin" that goBackToGroundVehicleActivity puts as an
     * extra.
     */
    protected static final String VIN_INTENT_KEY = "vin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so the bar is re-wired each time the activity becomes visible
        // again, after the layout set in onCreate exists.
        setupFakeActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with activityPaused in onPause, so the shared context is told each time this
        // screen enters and leaves the foreground.
        getTurnInContext().activityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        getTurnInContext().activityPaused(this);
    }

    /**
     * Every getter below goes through this singleton on each call; nothing is cached in the
     * activity.
     */
    public TurnInContext getTurnInContext() {
        return TurnInContext.getInstance();
    }


    protected ActivityFactory getActivityFactory() {
        return getTurnInContext().getActivityFactory();
    }

    protected ServiceFactory getServiceFactory() {
        return getTurnInContext().getServiceFactory();
    }

    protected ConfigurationManager getConfigurationManager() {
        return getTurnInContext().getConfigurationManager();
    }

    protected LocalizationManager getLocalizationManager() { return getTurnInContext().getLocalizationManager(); }

    protected EventLoggingManager getEventLoggingManager() { return getTurnInContext().getEventLoggingManager(); }

    protected GoogleAnalyticsWrapper getGoogleAnalyticsWrapper() { return getTurnInContext().getGoogleAnalyticsWrapper(); }

    protected User getCurrentUser() {
    	return getTurnInContext().getConfigurationManager().getCurrentUser();
    }

    public ScannerManager getScannerManager() {
        return getTurnInContext().getScannerManager();
    }

    protected void logout() {
        logout(true, null);
    }

    protected void logout(String errorMessage) {
        logout(true, errorMessage);
    }

    protected void logout(boolean showLoginActivity) {
        logout(showLoginActivity, null);
    }

    /**
     * Returns without doing anything, not even clearing the user, when no event logging manager
     * exists. Otherwise it logs the logout and session-end events, clears the logger's user and
     * organization, and drops the current user. Only then does it optionally open the login
     * screen.
     */
    protected void logout(boolean showLoginActivity, String errorMessage) {

        if(getEventLoggingManager() == null) {
            return;
        }

        getEventLoggingManager().logEvent(EventNames.LOGOUT.getName());
        getEventLoggingManager().logEvent(EventNames.SESSION_END.getName());

		getEventLoggingManager().setUsername(null);
		getEventLoggingManager().setOrganizationId(null);

		getConfigurationManager().setCurrentUser(null);

        if(showLoginActivity) {
        	// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing login activity in
        	// the task, so Back cannot return to screens of the ended session.
        	Intent intent = getActivityFactory().getLoginActivityIntent(this).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            if(errorMessage != null) {
                // The login screen receives the message under the "ERROR_MESSAGE" extra; with no
                // message the extra is absent rather than null.
                intent.putExtra("ERROR_MESSAGE",errorMessage);
            }

        	startActivity(intent);
        }
	}

    /**
     * Returns null both when the launching intent has no extras and when NEXT_INTENT is missing; a
     * value of another type under that key throws ClassCastException at the cast.
     */
    protected Intent getNextIntent() {
        Intent nextIntent = null;

        Bundle extras = getIntent().getExtras();

        if(extras != null) {
            nextIntent = (Intent) extras.get(NEXT_INTENT);
        }

        return nextIntent;
    }

    /**
     * Safe to call from a background thread because building and showing the dialog is moved to
     * the UI thread; the single OK button just cancels the dialog.
     */
    protected void displayError(final String title, final String message) {
        runOnUiThread(new Runnable() {

            public void run() {
                new AlertDialog.Builder(BaseActivity.this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton(getString(R.string.Ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .create()
                        .show();

            }
        });
    }

    /**
     * Creation is posted to the UI thread, so the field is set only once the runnable runs. A
     * caller on a background thread that dismisses right away may therefore run before it.
     */
    protected void displayProgressDialog(final String message, final DialogInterface.OnCancelListener cancelListener) {
        runOnUiThread(new Runnable() {

            public void run() {
                progressDialog = new ProgressDialog(BaseActivity.this);

                if (cancelListener != null) {
                    // With a listener, cancelling (for example with Back) reaches the caller's
                    // handler so it can abandon the pending work.
                    progressDialog.setCancelable(true);
                    progressDialog.setOnCancelListener(cancelListener);
                }

                progressDialog.setMessage(message);
                // Style 0 is ProgressDialog.STYLE_SPINNER, an indeterminate spinner rather than a
                // bar.
                progressDialog.setProgressStyle(0);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        });
    }

    protected void dismissProgressDialog() {
        // The check, dismissal and clearing the field all run on the UI thread, the same thread
        // that created the dialog, so a dialog still being shown is dismissed and a second call
        // finds nothing.
        runOnUiThread(new Runnable() {

            public void run() {
                if(progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }


    /**
     * Two-button variant: each listener runs for its button, and AlertDialog dismisses the dialog
     * after the click either way.
     */
    protected void displayConfirmation(final String title, final String message, final String negativeButtonLabel, final String positiveButtonLabel, final DialogInterface.OnClickListener onNegativeClick, final DialogInterface.OnClickListener onPositiveClick) {
        runOnUiThread(new Runnable() {

            public void run() {

                new AlertDialog.Builder(BaseActivity.this)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(true)
                        .setNegativeButton(negativeButtonLabel,onNegativeClick)
                        .setPositiveButton(positiveButtonLabel,onPositiveClick)
                        .create()
                        .show();

            }
        });
    }

    /**
     * One-button variant with only a positive action; it is still cancellable with Back, which
     * calls no listener.
     */
    protected void displayConfirmation(final String title, final String message, final String positiveButtonLabel, final DialogInterface.OnClickListener onPositiveClick) {
        runOnUiThread(new Runnable() {

            public void run() {

                new AlertDialog.Builder(BaseActivity.this)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(true)
                        .setPositiveButton(positiveButtonLabel,onPositiveClick)
                        .create()
                        .show();

            }
        });
    }
    /**
     * Gives the localized "yes" or "no" text, for example true becomes the R.string.yes resource.
     */
    protected String convertBoolean(boolean boolValue) {
        int resourceId = boolValue? R.string.yes : R.string.no;
        return getString(resourceId);
    }

    protected void goBackToFindVehicleActivity() {
        // CLEAR_TOP with SINGLE_TOP finishes everything above an existing find-vehicle instance
        // and delivers this intent to it through onNewIntent, keeping its state instead of
        // recreating it.
        Intent intent = getActivityFactory().getFindVehicleActivityIntent(this)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
    protected void goBackToGroundVehicleActivity(String vin) {
        Intent intent = getActivityFactory().getGroundingOptionsActivityIntent(this);
        // A null vin leaves the extra out entirely, which is what the no-argument overload relies
        // on.
        if(vin != null) {
            intent.putExtra("vin", vin);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
    protected void goBackToGroundVehicleActivity() {
        goBackToGroundVehicleActivity(null);
    }
    protected void goBackToHomePageActivity() {
        // Only CLEAR_TOP here, so for a standard launch mode an existing home page instance is
        // finished and recreated rather than reused.
        startActivity(getActivityFactory().getHomePageActivityIntent(this).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * @param clearTop True to clear the whole task and start it anew; otherwise only the activities
     *                 above the "find vehicle" page are cleared.
     */
    protected void goBackToPayoffFindVehicleActivity(boolean clearTop) {
        if(clearTop) {
            // NEW_TASK with CLEAR_TASK empties the whole task, so the payoff search becomes the
            // only activity and Back leaves the app.
            startActivity(getActivityFactory().getPayoffQuoteFindVehicleActivityIntent(this).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        } else {
            startActivity(getActivityFactory().getPayoffQuoteFindVehicleActivityIntent(this).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }

    protected void goBackToGroundingFindVehicleActivity() {
        startActivity(getActivityFactory().getGroundingFindVehicleActivityIntent(this).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Uses the configured mobile site address; a null or empty address makes the overload below do
     * nothing.
     */
    protected void goToWebsite() {
        goToWebsite(getConfigurationManager().getMobileWebSiteUrl());
    }

    protected void goToWebsite(String url) {
        // The visit is logged to both the event logger and Google Analytics only when a URL will
        // really be opened.
        if(!TextUtils.isEmpty(url)) {
			getEventLoggingManager().logEvent(com.alrafen.events.EventNames.MOBILE_WEB_SITE.getName());
			getGoogleAnalyticsWrapper().logEvent(EventCategory.TURN_IN, EventNames.MOBILE_WEB_SITE.getName());

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    	startActivity(intent);
        }
    }

    /**
     * The checks run in order and the first matching error kind wins. Max-failure, disabled-user
     * and invalid-credential errors open the contact-us screen with the message; the rest show an
     * error dialog. Unlike handleServiceFailure, it does not dismiss the progress dialog.
     */
    protected void handleUserAuthenticationFailure(com.alrafen.model.error.Error error) {
        String message = null;
        // Phone and email feed the format arguments below. The Setf branches pass phone then
        // email, the default branches pass email then phone, and the Ally branches use texts
        // without contact details.
        String phone = getConfigurationManager().getPhone();
        String email = getConfigurationManager().getEmail();

        // An internal error shows its own description when it has one, falling back to the generic
        // error text.
        if(error.isInternalError()) {
            if(error.hasDescription()) {
                message = error.getErrorDescription();
            } else {
                message = getString(R.string.generalError);
            }
        } else if(error.isMaxFailureError()) {
            if(getConfigurationManager().isAlly()) {
                message = getString(R.string.severalUnsuccessfulLoginAttempts);
            } else if(getConfigurationManager().isSetf()) {
    	    	message = getString(R.string.maxFailureError, phone, email);
    	    } else {
    	        message = getString(R.string.maxFailureError, email, phone);
    	    }
            startActivity(getActivityFactory().getContactUsActivityIntent(this, message));
    	} else if(error.isUserDisabledError()) {
            if (getConfigurationManager().isAlly()) {
                message = getString(R.string.severalUnsuccessfulLoginAttempts);
            } else if(getConfigurationManager().isSetf()) {
        		message = getString(R.string.userDisabledError, phone, email);
        	} else {
        		message = getString(R.string.userDisabledError, email, phone);
        	}
            startActivity(getActivityFactory().getContactUsActivityIntent(this, message));
        } else if(error.isNoAccessError()){
        	message = getString(R.string.noAccessError);
        	displayError(getString(R.string.error), message);
        } else if(error.isInvalidCredentials()) {
            if (getConfigurationManager().isAlly()) {
                message = getString(R.string.informationDoesNotMatchRecords);
            } else if(getConfigurationManager().isSetf()) {
                message = getString(R.string.invalidLogin, phone, email);
            } else {
                message = getString(R.string.invalidLogin, email, phone);
            }
            startActivity(getActivityFactory().getContactUsActivityIntent(this, message));
        } else if(getConfigurationManager().isAlly() && error.isPasswordExpiredError() ) {
            message = getString(R.string.passwordExpiredLoginError);
            displayError(getString(R.string.error), message);
        } else {
            message = getString(R.string.cannotConnectError);
            displayError(getString(R.string.error), message);
        }
    }

    /**
     * Dismisses the progress dialog first so the error is never left behind a spinner. A session
     * timeout logs out and passes the text to the login screen, leaving message null so no dialog
     * is shown here.
     */
    protected void handleServiceFailure(com.alrafen.model.error.Error error) {
    	dismissProgressDialog();

        String message = null;

        if(error.isInternalError()) {
            message = getString(R.string.generalError);
        } else if(error.isServiceNotAvailableError()) {
            message = getString(R.string.serviceNotAvailableError);
        } else if(error.isSessionTimedOutError()) {
        	logout(getString(R.string.sessionTimeoutError));
        } else if(error.getErrorDescription() != null) {
            message = error.getErrorDescription();
        } else {
            message = getString(R.string.unknownServiceError);
        }

        if(message != null) {
            displayError(getString(R.string.error), message);
        }
    }

    /**
     * Does nothing when no view has focus, since the keyboard is hidden through the focused view's
     * window token.
     */
    protected void dismissKeyboard() {
        View currentFocus = getCurrentFocus();

        if(currentFocus != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Default is no logout control; subclasses return true to have setupFakeActionBar show one.
     */
    public boolean showLogoutMenuOption() {
        return false;
    }

    /**
     * Default is no settings icon; subclasses return true to have setupFakeActionBar show it.
     */
    public boolean showSettingsMenuOption() {
        return false;
    }

    private void gotoSettings() {
        startActivity(getActivityFactory().getSettingsActivityIntent(this));
    }

    /**
     * Does nothing when the current layout has no view with id navigationbar, and skips any icon
     * or button that the bar lacks.
     */
    protected void setupFakeActionBar() {
        RelativeLayout navigationBar = (RelativeLayout)findViewById(R.id.navigationbar);

        if(navigationBar != null) {
            if(showSettingsMenuOption()) {
                ImageView settingsIcon = (ImageView)navigationBar.findViewById(R.id.settingsIcon);

                if(settingsIcon != null) {
                    settingsIcon.setVisibility(View.VISIBLE);

                    settingsIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotoSettings();
                        }
                    });
                }
            }

            if(showLogoutMenuOption()) {
                ImageView logoutIcon = (ImageView)navigationBar.findViewById(R.id.logoutIcon);
                Button logoutButton = (Button)navigationBar.findViewById(R.id.logoutButton);

                if(logoutIcon != null) {
                    logoutIcon.setVisibility(View.VISIBLE);

                    logoutIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logout();
                        }
                    });
                }

                // For Ally, when the bar has a text logout button, that button replaces the icon:
                // the icon is hidden again and the button shown, both calling logout().
                if(getConfigurationManager().isAlly() && logoutButton != null) {
                    if(logoutIcon != null) {
                        logoutIcon.setVisibility(View.GONE);
                    }

                    logoutButton.setVisibility(View.VISIBLE);

                    logoutButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logout();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A configuration change can arrive before the shared context has a configuration manager;
        // in that case there is nothing to apply.
        if(getConfigurationManager() == null) {
            // nothing to apply until the configuration manager is available
            return;
        }

        // In multilingual builds the chosen startup language is re-applied after each
        // configuration change, such as a rotation or a system locale change.
        if(getConfigurationManager().isMultilingual()) {
            getLocalizationManager().applyStartupLanguage(this);
        }
    }

    /**
     * Scale factor from dp to pixels: 1.0 at 160 dpi, so on a 320 dpi screen it is 2.0 and a 48dp
     * view is 96 pixels wide.
     */
    public float getDisplayDensity() {
        return getResources().getDisplayMetrics().density;
    }

    /*
    * @description: This method builds the parameters for the adobe analytics plugin.
    * var_passes data about the users' status as a hashmap of strings.
    * */
    public HashMap<String,String> buildAdobeLoginParams(User var_passes_user){
        // Create return hashmap.
        HashMap<String,String> var_return_hashmap = new HashMap<>();

        //Declare variables for user's profile.
        String var_user_loginname = var_passes_user.getLoginName();
        String var_user_firstname = var_passes_user.getFirstName();
        String var_user_lastname = var_passes_user.getLastName();
        String var_user_email = var_passes_user.getEmail();

        //Get the current organization from the user's profile.
        Organization var_current_organization = var_passes_user.getCurrentOrganization();
        // Organization keys are added only when the user has a current organization. dealerName is
        // put even if the name is null, while dealerNumber and bacCode are left out when null or
        // empty.
        if(var_current_organization != null){
            var_return_hashmap.put("dealerName",var_current_organization.getName());

            String var_dealer_number = var_current_organization.getDealerCode();
            String var_bac_code = var_current_organization.getBacCode();
            if(var_dealer_number != null && !var_dealer_number.isEmpty()){
                var_return_hashmap.put("dealerNumber",var_dealer_number);
            }
            if(var_bac_code != null && !var_bac_code.isEmpty()){
                var_return_hashmap.put("bacCode",var_bac_code);
            }
        }

        //Get the user's roles from the user's profile.
        ArrayList<Integer> var_array_roles = var_passes_user.getRoles();
        // Each permission key appears only with the value "true" when the matching role number is
        // present; a missing role yields no key rather than "false". For example, roles holding
        // the VIEW and BUY numbers give exactly viewPermission and buyPermission.
        if(var_array_roles != null && !var_array_roles.isEmpty()) {
            if(var_array_roles.contains(UserRoles.VIEW.getNumber())){
                var_return_hashmap.put("viewPermission",Boolean.TRUE.toString());
            }
            if(var_array_roles.contains(UserRoles.TURN_IN.getNumber())){
                var_return_hashmap.put("turnInPermission",Boolean.TRUE.toString());
            }
            if(var_array_roles.contains(UserRoles.BUY.getNumber())){
                var_return_hashmap.put("buyPermission",Boolean.TRUE.toString());
            }
            if(var_array_roles.contains(UserRoles.DECLINE_ONLY.getNumber())){
                var_return_hashmap.put("declineOnlyPermission",Boolean.TRUE.toString());
            }
        }
        // With no organization and no roles the map is empty; it is never null.
        return var_return_hashmap;
    }
}
