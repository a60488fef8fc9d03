/*
 * Covers sign-in and account flows for several brands: remembered usernames, terms of use and
 * organization choice, refused sign-ins, settings and language, contact links, and sign-out or a
 * lost session. Each flow starts with AppRunner.startToSignIn, which clears the TurnInContext
 * singleton, sets the brand and starts the server. The app's reaction is then observed through
 * TurnInContext, the started intents and the latest alert dialog. Some messages are not shown on
 * the sign-in screen but handed to the next screen through TurnInContext's pass-through object, so
 * those tests drain the started intent first and read that object afterwards.
 */
package com.alrafen.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.alrafen.AppRunner;
import com.alrafen.R;
import com.alrafen.TurnInContext;
import com.alrafen.activities.contactus.ContactUsActivity;
import com.alrafen.activities.home.HomePageActivity;
import com.alrafen.activities.organization.OrganizationSelectionActivity;
import com.alrafen.activities.settings.SettingsActivity;
import com.alrafen.activities.termsofuse.TermsOfUseActivity;
import com.alrafen.activities.turnin.FindVehicleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Brand ids written into the privateLabelId metadata; ALLY uses SpecialLoginActivity, the
     * others LoginActivity.
     */
    private static final int GENERIC = 1, ALLY = 2, GMF = 3, GMF_CANADA = 4, SETF = 7;


    /**
     * Signs in as dealer on the GENERIC brand and returns the vehicle search, which must be the
     * next screen.
     */
    private static FindVehicleActivity signedIn() throws Exception {
        AppRunner.signIn(AppRunner.startToSignIn(GENERIC, LoginActivity.class), "dealer", "turnin1");
        return AppRunner.next(FindVehicleActivity.class);
    }

    @Test
    public void signInGoesOnToFindVehicleAndTheUsernameIsRemembered() throws Exception {
        signedIn();

        // The signed-in user must carry the login name typed on the sign-in screen.
        assertEquals("dealer", TurnInContext.getInstance().getConfigurationManager().getCurrentUser().getLoginName());
        // No logged message may contain the password typed at sign-in.
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            assertFalse(line.msg, line.msg.contains("turnin1"));
        }
        // A new process clears TurnInContext, yet the sign-in screen must still come up with the
        // last username filled in.
        LoginActivity again = AppRunner.startToSignIn(GENERIC, LoginActivity.class);
        assertEquals("dealer", ((EditText) again.findViewById(R.id.usernameEditText)).getText().toString());
    }

    @Test
    public void allySignInGoesHome() throws Exception {
        AppRunner.signIn(AppRunner.startToSignIn(ALLY, SpecialLoginActivity.class), "dealer", "turnin1");
        AppRunner.next(HomePageActivity.class);
    }

    @Test
    public void firstSignInAcceptsTheTermsThenChoosesAnOrganization() throws Exception {
        LoginActivity login = AppRunner.startToSignIn(GENERIC, LoginActivity.class);
        AppRunner.signIn(login, "newdealer", "turnin1");
        TermsOfUseActivity terms = AppRunner.next(TermsOfUseActivity.class);
        WebView page = terms.findViewById(R.id.touWebView);
        // The URL is set after the screen opens, so the test polls for it, then fires
        // onPageFinished itself, because the shadowed WebView only records the URL it was given.
        AppRunner.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("https://ae.example/ae/tou.html", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        terms.findViewById(R.id.acceptButton).performClick();

        OrganizationSelectionActivity organizations = AppRunner.next(OrganizationSelectionActivity.class);
        ListView list = organizations.findViewById(R.id.organizationsListView);
        // Picking the list item at position 1 must make organization 11 current, as checked below.
        shadowOf(list).performItemClick(1);
        AppRunner.next(FindVehicleActivity.class);

        assertEquals(11, TurnInContext.getInstance().getConfigurationManager().getCurrentUser().getCurrentOrganization().getOrganizationId());
        // Signing in again on the same screen skips the terms and goes straight to organization
        // selection, so the acceptance is kept.
        AppRunner.signIn(login, "newdealer", "turnin1");
        AppRunner.next(OrganizationSelectionActivity.class);
    }

    @Test
    public void decliningTheTermsSignsOut() throws Exception {
        AppRunner.signIn(AppRunner.startToSignIn(GENERIC, LoginActivity.class), "newdealer", "turnin1");
        TermsOfUseActivity terms = AppRunner.next(TermsOfUseActivity.class);
        WebView page = terms.findViewById(R.id.touWebView);
        AppRunner.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        terms.findViewById(R.id.declineButton).performClick();

        AppRunner.next(LoginActivity.class);
        // Declining must sign out entirely, leaving no current user.
        assertNull(TurnInContext.getInstance().getConfigurationManager().getCurrentUser());
    }

    @Test
    public void refusedSignInsGiveTheirMessagePerBrand() throws Exception {
        LoginActivity login = AppRunner.startToSignIn(GENERIC, LoginActivity.class);
        // An empty password is refused before any request, with a dialog on the sign-in screen
        // itself.
        AppRunner.signIn(login, "dealer", "");
        assertEquals(login.getString(R.string.enterUsernameAndPassword), AppRunner.dialogMessage());

        AppRunner.signIn(login, "dealer", "wrong");
        // A wrong password opens ContactUsActivity instead of a dialog, and the message for it
        // travels in the pass-through object, naming the brand's support contacts.
        Intent contactUs = AppRunner.nextIntent();
        assertEquals(ContactUsActivity.class.getName(), contactUs.getComponent().getClassName());
        assertTrue(TurnInContext.getInstance().getPassThroughObject().toString()
                .contains("support@alrafen.example or call 1-800-555-0101"));

        AppRunner.signIn(login, "disabled", "turnin1");
        // The call drains the started ContactUsActivity intent; only the pass-through message,
        // formatted with the GENERIC contacts, is checked.
        AppRunner.nextIntent();
        assertEquals(login.getString(R.string.userDisabledError, "support@alrafen.example", "1-800-555-0101"),
                TurnInContext.getInstance().getPassThroughObject());

        AppRunner.signIn(login, "expired", "turnin1");
        // On the GENERIC brand an expired account gets the cannot-connect dialog, not the
        // password-expired one that ALLY shows below.
        assertEquals(login.getString(R.string.cannotConnectError), AppRunner.dialogMessage());

        LoginActivity setf = AppRunner.startToSignIn(SETF, LoginActivity.class);
        AppRunner.signIn(setf, "nobody", "turnin1");
        AppRunner.nextIntent();
        // SETF's invalidLogin text is formatted with phone first and e-mail second, the reverse of
        // userDisabledError above.
        assertEquals(setf.getString(R.string.invalidLogin, "1-800-555-0107", "turnin@setf.example"), TurnInContext.getInstance().getPassThroughObject());

        SpecialLoginActivity ally = AppRunner.startToSignIn(ALLY, SpecialLoginActivity.class);
        AppRunner.signIn(ally, "expired", "turnin1");
        assertEquals(ally.getString(R.string.passwordExpiredLoginError), AppRunner.dialogMessage());
        // Each attempt starts an activity that must be drained before the next one; only the
        // message after the third refusal is checked.
        for (int attempt = 0; attempt < 3; attempt++) {
            AppRunner.signIn(ally, "newdealer", "wrong");
            AppRunner.nextIntent();
        }
        assertEquals(ally.getString(R.string.severalUnsuccessfulLoginAttempts), TurnInContext.getInstance().getPassThroughObject());
    }

    @Test
    public void settingsSwitchTheLanguageAndOpenTermsContactAndOrganization() throws Exception {
        // newdealer has not yet accepted the terms, so the GMF_CANADA sign-in passes through them
        // and the organization list before reaching the search screen.
        AppRunner.signIn(AppRunner.startToSignIn(GMF_CANADA, LoginActivity.class), "newdealer", "turnin1");
        TermsOfUseActivity terms = AppRunner.next(TermsOfUseActivity.class);
        WebView page = terms.findViewById(R.id.touWebView);
        AppRunner.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        terms.findViewById(R.id.acceptButton).performClick();
        shadowOf((ListView) AppRunner.next(OrganizationSelectionActivity.class).findViewById(R.id.organizationsListView)).performItemClick(0);
        FindVehicleActivity find = AppRunner.next(FindVehicleActivity.class);

        find.findViewById(R.id.settingsIcon).performClick();
        SettingsActivity settings = AppRunner.next(SettingsActivity.class);
        Button french = AppRunner.button(settings.findViewById(R.id.languageSelectionLayout), "Français");
        // The French choice must be visible for this brand before it is tapped.
        assertTrue(french.isShown());
        french.performClick();
        // Switching language relabels the open settings screen at once, with no restart.
        assertEquals("fr", TurnInContext.getInstance().getLocalizationManager().getCurrentLanguage());
        assertEquals("Conditions d'utilisation", ((Button) settings.findViewById(R.id.touButton)).getText().toString());

        settings.findViewById(R.id.touButton).performClick();
        AppRunner.next(TermsOfUseActivity.class);
        settings.findViewById(R.id.contactUsButton).performClick();
        AppRunner.next(ContactUsActivity.class);
        settings.findViewById(R.id.orgSelectButton).performClick();
        OrganizationSelectionActivity organizations = AppRunner.next(OrganizationSelectionActivity.class);
        // Reached from settings, the same list position 1 again selects organization 11.
        shadowOf((ListView) organizations.findViewById(R.id.organizationsListView)).performItemClick(1);
        assertEquals(11, TurnInContext.getInstance().getConfigurationManager().getCurrentUser().getCurrentOrganization().getOrganizationId());
    }

    @Test
    public void contactUsDialsAndMailsTheBrandsContacts() throws Exception {
        LoginActivity login = AppRunner.startToSignIn(GENERIC, LoginActivity.class);
        login.findViewById(R.id.contactUsButton).performClick();
        ContactUsActivity contactUs = AppRunner.next(ContactUsActivity.class);

        contactUs.findViewById(R.id.phoneButton).performClick();
        Intent dial = AppRunner.nextIntent();
        // The phone button must start a tel: intent with the brand's number, and the e-mail button
        // a chooser that wraps the mail intent.
        assertEquals("tel:1-800-555-0101", dial.getDataString());
        contactUs.findViewById(R.id.emailButton).performClick();
        Intent chooser = AppRunner.nextIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Only the first address in EXTRA_EMAIL is checked.
        assertEquals("support@alrafen.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // GMF's three lines, each button named by the line it reaches.
        AppRunner.startToSignIn(GMF, LoginActivity.class).findViewById(R.id.contactUsButton).performClick();
        ContactUsActivity gmf = AppRunner.next(ContactUsActivity.class);
        // Buttons are looked up by their text in the whole content view, since the GMF screen has
        // a button per line and its ids are not used here.
        AppRunner.button(gmf.findViewById(android.R.id.content), "Call the grounding line").performClick();
        assertEquals("tel:1-800-555-0113", AppRunner.nextIntent().getDataString());
        AppRunner.button(gmf.findViewById(android.R.id.content), "E-mail the purchase line").performClick();
        mail = AppRunner.nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("purchase@gmf.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void signInScreenShowsTermsWebSiteAndPrivacyPolicy() throws Exception {
        LoginActivity login = AppRunner.startToSignIn(GENERIC, LoginActivity.class);
        login.findViewById(R.id.touButton).performClick();
        WebView page = AppRunner.next(TermsOfUseActivity.class).findViewById(R.id.touWebView);
        AppRunner.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        // Both the sign-in screen and the terms screen load the same terms page URL.
        assertEquals("https://ae.example/ae/tou.html", shadowOf(page).getLastLoadedUrl());

        login.findViewById(R.id.websiteButton).performClick();
        // The website opens outside the app through ACTION_VIEW, not in a WebView.
        Intent site = AppRunner.nextIntent();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://ae.example/ae/download.html", site.getDataString());

        LoginActivity setf = AppRunner.startToSignIn(SETF, LoginActivity.class);
        setf.findViewById(R.id.privacyButton).performClick();
        String privacy = AppRunner.nextIntent().getDataString();
        assertEquals("https://ae.example/ae/privacy/setf.html", privacy);
        // The privacy URL is also fetched and read as UTF-8, so this test needs the page to be
        // reachable and to name the SETF policy.
        try (java.io.InputStream in = new java.net.URL(privacy).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("SETF privacy policy"));
        }
    }

    @Test
    public void signOutAndTimedOutSessionReturnToSignIn() throws Exception {
        FindVehicleActivity find = signedIn();
        find.findViewById(R.id.logoutIcon).performClick();
        Intent login = AppRunner.nextIntent();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Signing out from the search screen must clear the current user as well as return to
        // LoginActivity.
        assertNull(TurnInContext.getInstance().getConfigurationManager().getCurrentUser());

        find = signedIn();
        // Replacing the token makes the next server call fail as a lost session.
        TurnInContext.getInstance().getConfigurationManager().getCurrentUser().setToken("stale");
        ((EditText) find.findViewById(R.id.vinEditText)).setText("1GNKVGKD4EJ123456");
        find.findViewById(R.id.turnInVehicleButton).performClick();
        Intent timedOut = AppRunner.nextIntent();
        assertEquals(LoginActivity.class.getName(), timedOut.getComponent().getClassName());
        // The sign-in screen gets the session-timeout text in its ERROR_MESSAGE extra rather than
        // in a dialog on the search screen.
        assertEquals(find.getString(R.string.sessionTimeoutError), timedOut.getStringExtra("ERROR_MESSAGE"));
    }
}
