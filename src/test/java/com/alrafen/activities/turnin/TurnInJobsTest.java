/*
 * Walks the turn-in path from vehicle search through confirmation, condition report and checklist
 * steps to grounding, for the GENERIC, GMF and KIA brand identifiers. Every test signs in against
 * a StandInServer, then drives the real activities. It moves between them with AppRunner.next and
 * reads refusals with AppRunner.dialogMessage. Checklist rows are addressed by their position in
 * the checklist's linearLayout, so the tests depend on the order in which the server sends its
 * questions. The last test checks the server's record of grounded VINs and that the search
 * screen's VIN field is cleared afterwards.
 */
package com.alrafen.activities.turnin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.alrafen.AppRunner;
import com.alrafen.R;
import com.alrafen.activities.conditionreport.ConditionReportActivity;
import com.alrafen.activities.conditionreport.WearAndTearConditionReportActivity;
import com.alrafen.activities.login.LoginActivity;
import com.alrafen.activities.signature.SignatureActivity;
import com.alrafen.activities.signature.SignatureView;
import com.alrafen.activities.turnin.checklist.CheckListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TurnInJobsTest {

    private static final int GENERIC = 1, GMF = 3, KIA = 5;
    /**
     * A VIN the server knows, used wherever a search must succeed.
     */
    private static final String VIN = "1GNKVGKD4EJ123456";

    private StandInServer server;

    /**
     * Opens sign-in, starts the server before the credentials are submitted, and returns the
     * search screen that follows.
     */
    private FindVehicleActivity signedIn(int brand) throws Exception {
        LoginActivity login = AppRunner.startToSignIn(brand, LoginActivity.class);
        server = StandInServer.start();
        AppRunner.signIn(login, "dealer", "turnin1");
        return AppRunner.next(FindVehicleActivity.class);
    }

    /**
     * Resets the dialog record first, so the message returned belongs to this search. Both fields
     * are set every time, so text from an earlier search cannot carry into the next one.
     */
    private static String search(FindVehicleActivity find, String vin, String account) throws InterruptedException {
        ShadowAlertDialog.reset();
        ((EditText) find.findViewById(R.id.vinEditText)).setText(vin);
        ((EditText) find.findViewById(R.id.accountNumberEditText)).setText(account);
        find.findViewById(R.id.turnInVehicleButton).performClick();
        return AppRunner.dialogMessage();
    }

    /**
     * Same input steps as search, but expects the search to succeed and open the confirmation
     * screen.
     */
    private static ConfirmVehicleActivity confirmScreen(FindVehicleActivity find, String vin, String account) throws Exception {
        ((EditText) find.findViewById(R.id.vinEditText)).setText(vin);
        ((EditText) find.findViewById(R.id.accountNumberEditText)).setText(account);
        find.findViewById(R.id.turnInVehicleButton).performClick();
        return AppRunner.next(ConfirmVehicleActivity.class);
    }

    /** The view of the checklist holder at this position under the title. */
    private static View holder(CheckListActivity checklist, int index) {
        // LinearLayout.getChildAt returns null past the last row, so a wrong index fails in the
        // caller with a NullPointerException.
        return ((LinearLayout) checklist.findViewById(R.id.linearLayout)).getChildAt(index);
    }

    @Test
    public void findsVehiclesByVinAndAccountAndRefusesBadSearches() throws Exception {
        FindVehicleActivity find = signedIn(GENERIC);
        // The search screen offers a VIN or an account number as alternatives.
        assertTrue(AppRunner.texts(find.findViewById(android.R.id.content)).containsAll(List.of("VIN", "or", "Account number")));

        ConfirmVehicleActivity confirm = confirmScreen(find, VIN, "");
        assertTrue(AppRunner.texts(confirm.findViewById(android.R.id.content)).containsAll(List.of("2019", "Chevrolet", "Traverse", "Blue")));
        // Searching by account 70002 alone finds the vehicle with VIN 2HGFC2F56KH512345.
        assertEquals("2HGFC2F56KH512345", ((android.widget.TextView) confirmScreen(find, "", "70002").findViewById(R.id.vinTextView)).getText().toString());

        // The refusals checked are: neither field filled, both fields filled, a 17-character VIN
        // ending in the letter O, and a well-formed VIN the server does not have, whose message
        // names that VIN.
        assertEquals(find.getString(R.string.pleaseEnterVinOrAccount), search(find, "", ""));
        assertEquals(find.getString(R.string.pleaseEnterVinOrAccountNotBoth), search(find, VIN, "70001"));
        assertEquals(find.getString(R.string.pleaseEnterValidVin), search(find, "1GNKVGKD4EJ12345O", ""));
        assertEquals("No lease-end vehicle matches 1GNKVGKD4EJ999999", search(find, "1GNKVGKD4EJ999999", ""));
    }

    @Test
    public void confirmingAsksGmfForTheBodyTypeAndKiaSeesTheInspection() throws Exception {
        ConfirmVehicleActivity confirm = confirmScreen(signedIn(GENERIC), VIN, "");
        // The generic brand hides both brand-specific rows, and No closes the confirmation screen.
        assertEquals(View.GONE, confirm.findViewById(R.id.bodyTypeRow).getVisibility());
        assertEquals(View.GONE, confirm.findViewById(R.id.inspectionMileageRow).getVisibility());
        confirm.findViewById(R.id.noButton).performClick();
        assertTrue(confirm.isFinishing());

        ConfirmVehicleActivity gmf = confirmScreen(signedIn(GMF), VIN, "");
        assertEquals(View.VISIBLE, gmf.findViewById(R.id.bodyTypeRow).getVisibility());
        gmf.findViewById(R.id.yesButton).performClick();
        // GMF may not continue until a body type is picked.
        assertEquals(gmf.getString(R.string.bodyTypeIsRequired), AppRunner.dialogMessage());
        Spinner bodyType = gmf.findViewById(R.id.bodyTypeSpinner);
        bodyType.setSelection(1);
        // Idles the main looper so that any posted selection handling runs before Yes is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        gmf.findViewById(R.id.yesButton).performClick();
        AppRunner.next(CheckListActivity.class);

        ConfirmVehicleActivity kia = confirmScreen(signedIn(KIA), VIN, "");
        // The KIA confirmation shows the inspection mileage the server holds for this VIN.
        assertEquals("35000", ((android.widget.TextView) kia.findViewById(R.id.inspectionMileageTextView)).getText().toString());
    }

    @Test
    public void conditionReportShowsDamagesAndGmfSplitsTheWear() throws Exception {
        // The generic brand gets a list of damages with costs and the inspector. GMF instead opens
        // a separate report, split into normal and excess wear with an amount for each.
        confirmScreen(signedIn(GENERIC), VIN, "").findViewById(R.id.viewConditionReportButton).performClick();
        List<String> report = AppRunner.texts(AppRunner.next(ConditionReportActivity.class).findViewById(R.id.listView));
        assertTrue(report.toString(), report.containsAll(List.of("Dent", "Scratch", "$900", "Inspect Co")));

        confirmScreen(signedIn(GMF), VIN, "").findViewById(R.id.viewConditionReportButton).performClick();
        List<String> wear = AppRunner.texts(AppRunner.next(WearAndTearConditionReportActivity.class).findViewById(R.id.listView));
        assertTrue(wear.toString(), wear.containsAll(List.of("Normal wear and tear", "Excess wear and tear", "$700", "$200")));
    }

    @Test
    public void checklistStepsThroughToGroundingTheVehicle() throws Exception {
        FindVehicleActivity find = signedIn(GENERIC);
        confirmScreen(find, VIN, "").findViewById(R.id.yesButton).performClick();
        CheckListActivity odometer = AppRunner.next(CheckListActivity.class);
        // Row 6 holds Continue. The test fills rows 2 to 5: odometer, key question, follow-up
        // question and date.
        View continueButton = AppRunner.button(holder(odometer, 6), "Continue");

        // Required answers are refused before anything is sent.
        continueButton.performClick();
        // Uses contains rather than equals, since the dialog may carry more than the odometer's
        // entry.
        assertTrue(AppRunner.dialogMessage().contains(odometer.getString(R.string.requiredField, "Odometer")));

        // A key missing shows the question that asks why.
        ((EditText) holder(odometer, 2).findViewById(R.id.valueEditText)).setText("500");
        ((RadioButton) holder(odometer, 3).findViewById(R.id.noRadioButton)).setChecked(true);
        // Answering No to the key question shows row 4, and Yes hides it again.
        assertEquals(View.VISIBLE, holder(odometer, 4).getVisibility());
        ((RadioButton) holder(odometer, 3).findViewById(R.id.yesRadioButton)).setChecked(true);
        assertEquals(View.GONE, holder(odometer, 4).getVisibility());
        ((EditText) holder(odometer, 5).findViewById(R.id.dateEditText)).setText("12/17/2026");

        // The server refuses an odometer below the inspection's, and asks to confirm a high one;
        // confirming moves on.
        ShadowAlertDialog.reset();
        continueButton.performClick();
        // The server refuses 500. trim() drops any whitespace around the dialog text.
        assertEquals("The odometer reads less than at the inspection.", AppRunner.dialogMessage().trim());
        ((EditText) holder(odometer, 2).findViewById(R.id.valueEditText)).setText("150000");
        ShadowAlertDialog.reset();
        continueButton.performClick();
        // 150000 needs confirmation. The positive button accepts it, and the next checklist step
        // opens.
        assertEquals("The odometer reads over 100,000 miles. Is that right?", AppRunner.dialogMessage().trim());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        CheckListActivity lessee = AppRunner.next(CheckListActivity.class);

        // The agreement is required before anything is sent.
        ((EditText) holder(lessee, 3).findViewById(R.id.valueEditText)).setText("lessee@example.com");
        // Row 5 opens the signature pad. The signature shows as a thumbnail in that row once it
        // comes back.
        holder(lessee, 5).findViewById(R.id.addSignatureButton).performClick();
        SignatureActivity signature = AppRunner.next(SignatureActivity.class);
        sign(signature.findViewById(R.id.signatureView));
        signature.findViewById(R.id.doneButton).performClick();
        AppRunner.waitFor(() -> holder(lessee, 5).findViewById(R.id.signatureThumbnailTextView).getVisibility() == View.VISIBLE);
        Thread.sleep(300);
        ShadowAlertDialog.reset();
        AppRunner.button(holder(lessee, 6), "Ground vehicle").performClick();
        // Email and signature alone are not enough: without the agreement checkbox in row 4,
        // grounding is refused.
        assertEquals(lessee.getString(R.string.requiredField, "Agreement"), AppRunner.dialogMessage().trim());

        ((android.widget.CheckBox) holder(lessee, 4).findViewById(R.id.checkBox)).setChecked(true);
        AppRunner.button(holder(lessee, 6), "Ground vehicle").performClick();
        // Grounding opens one more checklist screen, which reports the vehicle as grounded.
        CheckListActivity grounded = AppRunner.next(CheckListActivity.class);
        assertTrue(grounded.wasVehicleGrounded());
        // The server recorded exactly this VIN, once.
        assertEquals(List.of(VIN), server.groundedVins());
        // The search screen that started the turn-in has its VIN field emptied.
        AppRunner.waitFor(() -> ((EditText) find.findViewById(R.id.vinEditText)).getText().length() == 0);
        assertEquals("", ((EditText) find.findViewById(R.id.vinEditText)).getText().toString());
    }

    /**
     * Draws one stroke: down at (10,10), a move to (60,40) after 10 ms, and up at (120,20) after
     * 20 ms, so the pad receives a drawn line.
     */
    private static void sign(SignatureView pad) {
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 120, 20, 0));
    }
}
