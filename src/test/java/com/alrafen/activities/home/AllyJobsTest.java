/*
 * Exercises the home-screen jobs of the ALLY brand: the news feed, payoff quotes, and grounding or
 * buying a returned vehicle. Each test signs in through home(), which starts a fresh process and
 * keeps a server handle so the test can count the e-mails it records. Vehicle searches go through
 * search(), which clears the last alert dialog before each tap so AppRunner.dialogMessage reports
 * the message raised by that tap. The screens are built one by one with AppRunner.next, and where
 * a test only checks which screen is started it reads the intent with AppRunner.nextIntent and
 * builds nothing.
 */
package com.alrafen.activities.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alrafen.AppRunner;
import com.alrafen.R;
import com.alrafen.activities.home.groundvehicle.GroundingFindVehicleActivity;
import com.alrafen.activities.home.groundvehicle.GroundingOptionsActivity;
import com.alrafen.activities.login.SpecialLoginActivity;
import com.alrafen.activities.payoffquote.PayoffQuoteCheckListActivity;
import com.alrafen.activities.payoffquote.PayoffQuoteFindVehicleActivity;
import com.alrafen.activities.purchase.PurchaseActivity;
import com.alrafen.activities.turnin.checklist.CheckListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AllyJobsTest {

    /**
     * Brand id whose sign-in screen is SpecialLoginActivity and whose sign-in leads to
     * HomePageActivity.
     */
    private static final int ALLY = 2;

    /**
     * Set on each home() call; the payoff test reads the e-mails recorded on it.
     */
    private StandInServer server;

    /**
     * Starts a fresh ALLY process, signs in as dealer and returns the home screen; a second call
     * in one test starts another process and replaces the server field.
     */
    private HomePageActivity home() throws Exception {
        SpecialLoginActivity login = AppRunner.startToSignIn(ALLY, SpecialLoginActivity.class);
        server = StandInServer.start();
        AppRunner.signIn(login, "dealer", "turnin1");
        return AppRunner.next(HomePageActivity.class);
    }


    /**
     * Works for any SpecialBaseFindVehicleActivity: picks the search mode radio button given by
     * its id, types the text and taps Continue.
     */
    private static void search(com.alrafen.activities.home.groundvehicle.SpecialBaseFindVehicleActivity find, int by, String text) throws InterruptedException {
        ((RadioButton) find.findViewById(by)).setChecked(true);
        ((EditText) find.findViewById(R.id.enterVinOrAccountNumberEditText)).setText(text);
        // Clearing the shadow's latest dialog is needed because dialogMessage waits for any
        // showing alert, and would otherwise return the message left by the previous search.
        ShadowAlertDialog.reset();
        find.findViewById(R.id.continueButton).performClick();
    }

    @Test
    public void homeShowsTheNewsAndLeadsToQuotesAndGrounding() throws Exception {
        HomePageActivity home = home();
        // The feed fills after the screen opens, so the test polls for the headline before
        // checking the body text; if it never appears, the next assertion fails.
        AppRunner.waitFor(() -> AppRunner.texts(home.findViewById(R.id.newsFeedListView)).contains("Winter hours"));
        assertTrue(AppRunner.texts(home.findViewById(R.id.newsFeedListView)).contains("Grounding desks close at 5 pm through February."));

        home.findViewById(R.id.getPayOffQuoteButton).performClick();
        // nextIntent only checks the started component; the three screens are never built, so the
        // home screen stays current for the next tap.
        assertEquals(PayoffQuoteFindVehicleActivity.class.getName(), AppRunner.nextIntent().getComponent().getClassName());
        home.findViewById(R.id.groundVehicleButton).performClick();
        assertEquals(GroundingOptionsActivity.class.getName(), AppRunner.nextIntent().getComponent().getClassName());
        home.findViewById(R.id.logoutButton).performClick();
        assertEquals(SpecialLoginActivity.class.getName(), AppRunner.nextIntent().getComponent().getClassName());
    }

    @Test
    public void payoffQuoteIsFoundEmailedAndOpenedAsPdf() throws Exception {
        home().findViewById(R.id.getPayOffQuoteButton).performClick();
        PayoffQuoteFindVehicleActivity find = AppRunner.next(PayoffQuoteFindVehicleActivity.class);
        // Checked in the app before any server call: a 16-character VIN is refused here, while the
        // 17-character one below is accepted.
        search(find, R.id.vin, "2HGFC2F56KH51234");
        assertEquals(find.getString(R.string.pleaseEnterValidVinToContinue), AppRunner.dialogMessage());
        // An account number with a letter is refused in the app; the all-digit 99999 reaches the
        // server, whose no-match message is shown as is.
        search(find, R.id.account, "70A02");
        assertEquals(find.getString(R.string.pleaseEnterAccountUsingOnlyNumbers), AppRunner.dialogMessage());
        search(find, R.id.account, "99999");
        assertEquals("No lease-end vehicle matches 99999", AppRunner.dialogMessage());
        search(find, R.id.vin, "2HGFC2F56KH512345");
        PayoffQuoteCheckListActivity quote = AppRunner.next(PayoffQuoteCheckListActivity.class);
        // The quote screen must show the payoff amount 14000 among the texts of its row layout.
        assertTrue(AppRunner.texts(quote.findViewById(R.id.linearLayout)).contains("14000"));

        AppRunner.button(quote.findViewById(R.id.linearLayout), "E-mail quote").performClick();
        assertEquals("The payoff quote for 2HGFC2F56KH512345 was e-mailed to dana@dealer.example", AppRunner.dialogMessage());
        // Exactly one e-mail must be recorded, proving that the E-mail quote tap sent a single
        // request.
        assertEquals(1, server.emails().size());

        AppRunner.button(quote.findViewById(R.id.linearLayout), "PDF quote").performClick();
        // The PDF quote must be opened by another app through an ACTION_VIEW intent of type
        // application/pdf.
        Intent viewer = AppRunner.nextIntent();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());

        AppRunner.button(quote.findViewById(R.id.linearLayout), "Continue").performClick();
        // Continue opens a second PayoffQuoteCheckListActivity, which must offer the PDF again and
        // a way to ground another vehicle.
        PayoffQuoteCheckListActivity grounded = AppRunner.next(PayoffQuoteCheckListActivity.class);
        AppRunner.button(grounded.findViewById(R.id.linearLayout), "PDF quote").performClick();
        assertEquals("application/pdf", AppRunner.nextIntent().getType());
        AppRunner.button(grounded.findViewById(R.id.linearLayout), "Ground another vehicle").performClick();
        Intent again = AppRunner.nextIntent();
        assertEquals(GroundingOptionsActivity.class.getName(), again.getComponent().getClassName());
        // The VIN is carried in the vin extra so GroundingOptionsActivity starts with the same
        // vehicle.
        assertEquals("2HGFC2F56KH512345", again.getStringExtra("vin"));
    }

    @Test
    public void returningGroundsOrBuysTheVehicle() throws Exception {
        home().findViewById(R.id.groundVehicleButton).performClick();
        GroundingOptionsActivity options = AppRunner.next(GroundingOptionsActivity.class);
        ((RadioButton) options.findViewById(R.id.purchaseForInventory)).setChecked(true);
        // extraTextWithLink is shown only while purchaseForInventory is chosen and is gone again
        // once groundVehicle is chosen.
        assertEquals(android.view.View.VISIBLE, options.findViewById(R.id.extraTextWithLink).getVisibility());
        ((RadioButton) options.findViewById(R.id.groundVehicle)).setChecked(true);
        assertEquals(android.view.View.GONE, options.findViewById(R.id.extraTextWithLink).getVisibility());
        options.findViewById(R.id.continueButton).performClick();

        GroundingFindVehicleActivity find = AppRunner.next(GroundingFindVehicleActivity.class);
        search(find, R.id.vin, "1GNKVGKD4EJ123456");
        CheckListActivity checklist = AppRunner.next(CheckListActivity.class);
        // The grounding choice reaches the checklist as PROCESS_TYPE 0; the purchase choice below
        // reaches the search screen as 1.
        assertEquals(0, checklist.getIntent().getIntExtra(GroundingFindVehicleActivity.PROCESS_TYPE, -1));

        // Not grounded yet: signing out asks first.
        checklist.findViewById(R.id.logoutButton).performClick();
        // The latest dialog of any kind is taken, because the confirmation is a plain Dialog with
        // its own cancelButton.
        Dialog confirmation = ShadowDialog.getLatestDialog();
        assertTrue(confirmation.isShowing());
        confirmation.findViewById(R.id.cancelButton).performClick();
        // Even the cancel button of that dialog must lead on to SpecialLoginActivity.
        assertEquals(SpecialLoginActivity.class.getName(), AppRunner.nextIntent().getComponent().getClassName());

        // Purchase for inventory goes on to the purchase screen.
        home().findViewById(R.id.groundVehicleButton).performClick();
        options = AppRunner.next(GroundingOptionsActivity.class);
        ((RadioButton) options.findViewById(R.id.purchaseForInventory)).setChecked(true);
        options.findViewById(R.id.continueButton).performClick();
        find = AppRunner.next(GroundingFindVehicleActivity.class);
        assertEquals(1, find.getIntent().getIntExtra(GroundingFindVehicleActivity.PROCESS_TYPE, -1));
        search(find, R.id.vin, "1GNKVGKD4EJ123456");
        checklist = AppRunner.next(CheckListActivity.class);
        // With PROCESS_TYPE 1 the checklist offers a Purchase button, found by its text, which
        // must open PurchaseActivity.
        AppRunner.button(checklist.findViewById(R.id.linearLayout), "Purchase").performClick();
        AppRunner.next(PurchaseActivity.class);
    }
}
