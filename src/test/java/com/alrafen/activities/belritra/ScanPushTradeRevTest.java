/*
 * Drives three flows from a signed-in or just-started app: barcode scanning on the vehicle search,
 * a push message handled by the message service, and the tradeRevButton launch. Each test starts a
 * fresh process through AppRunner, so no test depends on singleton state left by another. The
 * scanner is reached through the real scan button, but barcodes are handed straight to the
 * activity's private BarcodeCapture instead of coming from a camera. Results then travel back to
 * FindVehicleActivity by hand, because AppRunner builds each activity on its own.
 */
package com.alrafen.activities.belritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.os.PowerManager;
import android.widget.EditText;

import com.alrafen.AppRunner;
import com.alrafen.R;
import com.alrafen.activities.help.BelritraHelpActivity;
import com.alrafen.activities.login.LoginActivity;
import com.alrafen.activities.turnin.ConfirmVehicleActivity;
import com.alrafen.activities.turnin.FindVehicleActivity;
import com.alrafen.gcm.GcmBroadcastReceiver;
import com.alrafen.gcm.GcmMessageHandler;
import com.belritra.datacapture.barcode.capture.BarcodeCapture;
import com.belritra.datacapture.barcode.data.Barcode;
import com.belritra.datacapture.barcode.data.Symbology;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ScanPushTradeRevTest {

    /**
     * Brand ids that AppRunner writes into the privateLabelId metadata; GENERIC and GMF_CANADA
     * differ here in which barcode symbologies they read.
     */
    private static final int GENERIC = 1, GMF_CANADA = 4;
    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Starts a fresh process of the brand, signs in as dealer, and returns the vehicle search that
     * must open next; AppRunner.next throws AssertionError if any other activity starts instead.
     */
    private FindVehicleActivity signedIn(int brand) throws Exception {
        LoginActivity login = AppRunner.startToSignIn(brand, LoginActivity.class);
        AppRunner.signIn(login, "dealer", "turnin1");
        return AppRunner.next(FindVehicleActivity.class);
    }

    /**
     * Grants the camera permission and registers a back-facing camera at index 0 before tapping
     * scanButton, then waits for BelritraActivity. It can be called twice on one search screen,
     * and each call adds the camera again.
     */
    private BelritraActivity scanner(FindVehicleActivity find) throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        find.findViewById(R.id.scanButton).performClick();
        return AppRunner.next(BelritraActivity.class);
    }

    /**
     * Reads the private barcodeCapture field by reflection so a test can call recognize with a
     * chosen Barcode and never needs a camera frame.
     */
    private static BarcodeCapture capture(BelritraActivity scanner) throws Exception {
        Field field = BelritraActivity.class.getDeclaredField("barcodeCapture");
        field.setAccessible(true);
        return (BarcodeCapture) field.get(scanner);
    }

    @Test
    public void scannedVinComesBackToTheSearch() throws Exception {
        FindVehicleActivity find = signedIn(GENERIC);
        BelritraActivity scanner = scanner(find);

        // A QR code is not read outside GMF; a Code 39 VIN with its import prefix is.
        capture(scanner).recognize(new Barcode("1GNKVGKD4EJ123456", Symbology.QR));
        // The rejected QR read must leave the scanner open; only the later Code 39 read may finish
        // it.
        assertFalse(scanner.isFinishing());
        // The result must strip the leading i and upper-case the rest: "i1gnkvgkd4ej123456"
        // becomes "1GNKVGKD4EJ123456", the 17 characters checked below.
        capture(scanner).recognize(new Barcode("i1gnkvgkd4ej123456", Symbology.CODE39));
        // waitFor returns false on timeout rather than failing, so it is the result-code check
        // that follows which fails if the scanner never finishes.
        AppRunner.waitFor(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals("1GNKVGKD4EJ123456", result.getStringExtra("barcode"));

        // The scanner was built apart from the search screen, so its result is passed to
        // onActivityResult by hand, keyed by the intent the search started for a result.
        shadowOf(find).receiveResult(shadowOf(find).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        assertEquals("1GNKVGKD4EJ123456", ((EditText) find.findViewById(R.id.vinEditText)).getText().toString());
        find.findViewById(R.id.turnInVehicleButton).performClick();
        // Passes only if the scanned VIN lets the turn-in go on to ConfirmVehicleActivity.
        AppRunner.next(ConfirmVehicleActivity.class);
    }

    @Test
    public void gmfCanadaReadsQrCodesAndHelpAndBackWork() throws Exception {
        FindVehicleActivity find = signedIn(GMF_CANADA);
        BelritraActivity scanner = scanner(find);
        // Under GMF_CANADA a QR read is accepted, and the surrounding characters are dropped:
        // "+2HGFC2F56KH512345X" yields "2HGFC2F56KH512345".
        capture(scanner).recognize(new Barcode("+2HGFC2F56KH512345X", Symbology.QR));
        AppRunner.waitFor(scanner::isFinishing);
        assertEquals("2HGFC2F56KH512345", shadowOf(scanner).getResultIntent().getStringExtra("barcode"));

        // Opens a second scanner from the same search screen to test help and back without a
        // finished activity in the way.
        BelritraActivity again = scanner(find);
        android.view.ViewGroup view = (android.view.ViewGroup) again.findViewById(android.R.id.content);
        // Takes the help icon as the last child of the content view's root layout; reordering the
        // scanner layout would point this at another view.
        android.view.View help = ((android.view.ViewGroup) view.getChildAt(0)).getChildAt(((android.view.ViewGroup) view.getChildAt(0)).getChildCount() - 1);
        // The help icon sits at its own size, so that a tap elsewhere on the scanner opens nothing.
        assertEquals(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, help.getLayoutParams().height);
        help.performClick();
        AppRunner.next(BelritraHelpActivity.class);
        // Backing out without a read must report RESULT_CANCELED, so the search screen keeps its
        // VIN field as it was.
        again.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    @Test
    public void pushMessageIsCompletedOnceTheAppIsInitialized() throws Exception {
        // Only needs the app past startup; no user is signed in when the push arrives.
        AppRunner.startToSignIn(GENERIC, LoginActivity.class);
        // The receiver must hand the message to GcmMessageHandler as a started service and hold a
        // wake lock until the service is done.
        new GcmBroadcastReceiver().onReceive(application, new Intent("com.google.android.c2dm.intent.RECEIVE"));
        Intent service = shadowOf(application).getNextStartedService();
        assertEquals(GcmMessageHandler.class.getName(), service.getComponent().getClassName());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        // Runs the service's onHandleIntent on the test thread, then advances the main looper's
        // clock two seconds so that anything it posted within that window runs; by then the wake
        // lock must be released.
        Robolectric.buildIntentService(GcmMessageHandler.class, service).create().handleIntent();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void tradeRevLaunchesWithTheCredentialsOrOpensTheStore() throws Exception {
        // Without the trade app installed, the button must send the user to its store listing.
        FindVehicleActivity find = signedIn(GMF_CANADA);
        find.findViewById(R.id.tradeRevButton).performClick();
        Intent store = shadowOf(application).getNextStartedActivity();
        assertEquals("market://details?id=com.nthgensoftware.traderev.android", store.getDataString());

        PackageInfo tradeRev = new PackageInfo();
        tradeRev.packageName = "com.nthgensoftware.traderev.android";
        // Once the package is registered with the package manager, the same button launches it
        // instead, through a login URI whose uid and pwd query parameters carry non-empty
        // credentials.
        shadowOf(application.getPackageManager()).installPackage(tradeRev);
        find.findViewById(R.id.tradeRevButton).performClick();
        Intent launch = shadowOf(application).getNextStartedActivity();
        assertEquals("login", launch.getData().getScheme());
        assertEquals("com.traderev", launch.getData().getHost());
        assertTrue(launch.getData().getQueryParameter("uid").length() > 0);
        assertTrue(launch.getData().getQueryParameter("pwd").length() > 0);
    }
}
