/*
 * Drives the dealer purchase flow end to end under Robolectric. Each test signs in against a
 * StandInServer, searches a VIN, confirms the vehicle and presses Purchase on its checklist to
 * reach PurchaseActivity, then checks the screen and what the server recorded. The helpers must
 * run in that order, because each one waits for the next activity started by the step before. The
 * server field is replaced on every sign-in, so server.purchases() always reads the server started
 * for the latest screen. Where an earlier dialog could still be returned, dialog checks reset the
 * shadow's dialog record first.
 */
package com.alrafen.activities.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alrafen.AppRunner;
import com.alrafen.R;
import com.alrafen.activities.login.LoginActivity;
import com.alrafen.activities.turnin.ConfirmVehicleActivity;
import com.alrafen.activities.turnin.FindVehicleActivity;
import com.alrafen.activities.turnin.checklist.CheckListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {

    /**
     * Brand identifiers handed to AppRunner.startToSignIn. Under KIA the purchase screen asks for
     * a purchase type as well as a payment method.
     */
    private static final int GENERIC = 1, KIA = 5;

    private StandInServer server;

    /**
     * Opens sign-in for the brand and starts the server before the credentials are submitted. It
     * returns the vehicle search screen that signing in leads to.
     */
    private FindVehicleActivity signedIn(int brand) throws Exception {
        LoginActivity login = AppRunner.startToSignIn(brand, LoginActivity.class);
        server = StandInServer.start();
        AppRunner.signIn(login, "dealer", "turnin1");
        return AppRunner.next(FindVehicleActivity.class);
    }

    /**
     * Overload that signs in afresh, so every call replaces the server field with a new server.
     */
    private PurchaseActivity purchaseScreen(int brand, String vin, String replacementVin) throws Exception {
        return purchaseScreen(signedIn(brand), vin, replacementVin);
    }

    /** Finds the vehicle, confirms it and buys it from its checklist's purchase action. */
    private static PurchaseActivity purchaseScreen(FindVehicleActivity find, String vin, String replacementVin) throws Exception {
        ((EditText) find.findViewById(R.id.vinEditText)).setText(vin);
        find.findViewById(R.id.turnInVehicleButton).performClick();
        AppRunner.next(ConfirmVehicleActivity.class).findViewById(R.id.yesButton).performClick();
        CheckListActivity checklist = AppRunner.next(CheckListActivity.class);
        // A non-null replacementVin is typed into the row at index 3 of the checklist layout
        // before Purchase is pressed. The KIA test later expects this value to appear prefilled on
        // the purchase screen.
        if (replacementVin != null) {
            ((EditText) ((LinearLayout) checklist.findViewById(R.id.linearLayout)).getChildAt(3).findViewById(R.id.valueEditText)).setText(replacementVin);
        }
        AppRunner.button(checklist.findViewById(R.id.linearLayout), "Purchase").performClick();
        return AppRunner.next(PurchaseActivity.class);
    }

    /**
     * The payment method and purchase type layouts each hold a choicesRadioGroup. The choice is
     * found by its view tag, for example tag "1" in the payment layout.
     */
    private static RadioButton choice(PurchaseActivity purchase, int layout, String tag) {
        RadioGroup group = purchase.findViewById(layout).findViewById(R.id.choicesRadioGroup);
        return (RadioButton) group.findViewWithTag(tag);
    }

    @Test
    public void purchaseShowsTheVehicleAndBuysItOnce() throws Exception {
        FindVehicleActivity find = signedIn(GENERIC);
        PurchaseActivity purchase = purchaseScreen(find, "1GNKVGKD4EJ123456", null);
        // The price is formatted with the default locale's currency format, so 12500 matches
        // whatever locale the test JVM runs in. The message argument lists the texts that were
        // found, so a failure shows them.
        assertTrue(AppRunner.texts(purchase.findViewById(R.id.purchaseLayout)).toString(), AppRunner.texts(purchase.findViewById(R.id.purchaseLayout)).containsAll(
                java.util.List.of("2019 Chevrolet Traverse LT", "1GNKVGKD4EJ123456", java.text.NumberFormat.getCurrencyInstance().format(12500), "Cash", "Floor plan")));

        purchase.findViewById(R.id.purchaseButton).performClick();
        // Pressing Purchase before a payment method is chosen is refused with a dialog.
        assertEquals(purchase.getString(R.string.pleaseSelectPaymentMethod), AppRunner.dialogMessage());

        choice(purchase, R.id.paymentMethodSelectionLayout, "1").setChecked(true);
        purchase.findViewById(R.id.purchaseButton).performClick();
        // The test polls for the success text before reading the server's record, because the
        // result is not checked right after the click.
        AppRunner.waitFor(() -> AppRunner.texts(purchase.findViewById(R.id.purchaseLayout)).contains(purchase.getString(R.string.vehiclePurchaseSuccess)));
        JSONObject bought = server.purchases().get(0);
        assertEquals("1GNKVGKD4EJ123456", bought.getString("vin"));
        assertEquals("1", bought.getString("pmid"));
        // The price is recorded as a decimal string, so 12500 arrives as "12500.0".
        assertEquals("12500.0", bought.getString("buy"));

        AppRunner.button(purchase.findViewById(R.id.purchaseLayout), purchase.getString(R.string.done)).performClick();
        // Done leaves for the search screen; the next started activity is read from the
        // application's shadow.
        assertEquals(FindVehicleActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // The vehicle is sold now: the server refuses a second purchase.
        PurchaseActivity again = purchaseScreen(find, "1GNKVGKD4EJ123456", null);
        choice(again, R.id.paymentMethodSelectionLayout, "1").setChecked(true);
        // Clears the record of earlier dialogs, so dialogMessage reports the server's refusal
        // rather than the payment-method prompt shown before.
        ShadowAlertDialog.reset();
        again.findViewById(R.id.purchaseButton).performClick();
        assertEquals("Vehicle no longer available", AppRunner.dialogMessage());
    }

    @Test
    public void kiaPaysOffWithTheReplacementVinAndRequestsTheMarketPrice() throws Exception {
        PurchaseActivity payoff = purchaseScreen(KIA, "2HGFC2F56KH512345", "KNIIV8K35N2449504");
        // For this brand the price block is hidden, and the first refusal asks for a purchase
        // type.
        assertEquals(View.GONE, payoff.findViewById(R.id.purchasePriceInfoLayout).getVisibility());
        payoff.findViewById(R.id.purchaseButton).performClick();
        assertEquals(payoff.getString(R.string.pleaseSelectPurchaseType), AppRunner.dialogMessage());

        // The purchase type tagged 11 reveals the replacement VIN row, which already holds the VIN
        // typed on the checklist.
        choice(payoff, R.id.purchaseTypeSelectionLayout, "11").setChecked(true);
        EditText replacementVin = payoff.findViewById(R.id.replacementVinLayout).findViewById(R.id.valueEditText);
        assertEquals(View.VISIBLE, payoff.findViewById(R.id.replacementVinLayout).getVisibility());
        assertEquals("KNIIV8K35N2449504", replacementVin.getText().toString());
        choice(payoff, R.id.paymentMethodSelectionLayout, "1").setChecked(true);
        payoff.findViewById(R.id.purchaseButton).performClick();
        // Waits until the server has recorded the request. It then checks that the request carries
        // the replacement VIN under rVin and the chosen type under abpoid.
        AppRunner.waitFor(() -> !server.purchases().isEmpty());
        assertEquals("KNIIV8K35N2449504", server.purchases().get(0).getString("rVin"));
        assertEquals("11", server.purchases().get(0).getString("abpoid"));

        // A market based price the server has comes back as the price to buy at.
        PurchaseActivity market = purchaseScreen(KIA, "1GNKVGKD4EJ123456", null);
        // Type 2 shows the mbp button. The purchase button is awaited below until the server's
        // answer has come back.
        choice(market, R.id.purchaseTypeSelectionLayout, "2").setChecked(true);
        assertEquals(View.VISIBLE, market.findViewById(R.id.mbpButton).getVisibility());
        market.findViewById(R.id.mbpButton).performClick();
        // The confirmation's text is not checked; pressing its positive button sends the request.
        AppRunner.dialogMessage();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor(() -> market.findViewById(R.id.purchaseButton).getVisibility() == View.VISIBLE);
        // The returned price, 11900, is written into the label of the type 2 choice.
        assertTrue(choice(market, R.id.purchaseTypeSelectionLayout, "2").getText().toString().contains(java.text.NumberFormat.getCurrencyInstance().format(11900)));

        // None: the request is sent, and the dealer goes back to the search.
        PurchaseActivity none = purchaseScreen(KIA, "2HGFC2F56KH512345", null);
        // This VIN gets the same request but no price back.
        choice(none, R.id.purchaseTypeSelectionLayout, "2").setChecked(true);
        none.findViewById(R.id.mbpButton).performClick();
        AppRunner.dialogMessage();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clears the confirmation dialog so that the next dialog read is the success notice.
        ShadowAlertDialog.reset();
        assertEquals(none.getString(R.string.mbpSuccessMessage), AppRunner.dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Dismissing the notice returns to the vehicle search.
        assertEquals(FindVehicleActivity.class.getName(), AppRunner.nextIntent().getComponent().getClassName());
    }
}
