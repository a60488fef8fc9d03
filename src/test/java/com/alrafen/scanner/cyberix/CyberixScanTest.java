/*
 * Drives the VIN scanner screen with a fake back camera. It signs in under brand 2, opens the
 * payoff quote search, starts CyberixActivity and feeds it NV21 preview frames holding a barcode
 * drawn with ZXing. The helpers build on each other in order. openFind prepares the search screen
 * and camera, scanner() opens the scanner from that screen, and showing() fires the surface
 * callbacks until the camera previews. show() and showUntilRead() then push frames to the camera's
 * preview callback. The scanner's camera is reached through private fields of the vinscanner
 * library by reflection.
 */
package com.alrafen.scanner.cyberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.alrafen.AppRunner;
import com.alrafen.R;
import com.alrafen.TurnInContext;
import com.alrafen.activities.home.HomePageActivity;
import com.alrafen.activities.login.SpecialLoginActivity;
import com.alrafen.activities.payoffquote.PayoffQuoteCheckListActivity;
import com.alrafen.activities.payoffquote.PayoffQuoteFindVehicleActivity;
import com.alrafen.scanner.ScannerManager;
import com.cyberix.vinscanner.Decoder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CyberixScanTest {

    private static final String VIN = "2HGFC2F56KH512345";
    /**
     * Preview size. The frame buffer, the barcode placement and the surface size given to the
     * scanner are all derived from it.
     */
    private static final int WIDTH = 640, HEIGHT = 480;

    /** A preview frame (NV21) with the code drawn in the band the scanner reads. */
    private static byte[] frame(String text, BarcodeFormat format) throws Exception {
        // NV21 holds a full luma plane and a half-size interleaved chroma plane, so 640 by 480
        // needs 460800 bytes. The first 307200 are luma, all set to white (255), and the chroma
        // bytes are set to the neutral 128.
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 255);
        java.util.Arrays.fill(nv21, WIDTH * HEIGHT, nv21.length, (byte) 128);
        if (text != null) {
            boolean square = format == BarcodeFormat.QR_CODE;
            // A QR code is requested at 150 by 150 pixels and a linear code at 560 by 100.
            BitMatrix code = new MultiFormatWriter().encode(text, format, square ? 150 : 560, square ? 150 : 100);
            // For a 560-wide linear code this gives a top row of 190 and a left column of 40. A
            // 150-wide QR code starts at row 165, column 245, centred horizontally.
            int top = square ? HEIGHT / 3 + 5 : HEIGHT / 3 + 30, left = (WIDTH - code.getWidth()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // Only the luma byte of each dark module is set to black, at index row ×
                        // WIDTH + column.
                        nv21[(top + y) * WIDTH + left + x] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    /**
     * Reads a private field as declared on the given class, which need not be the owner's runtime
     * class.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Signs in to Ally and opens the payoff quote search, on a device with a back camera. */
    private PayoffQuoteFindVehicleActivity find;

    private void openFind() throws Exception {
        // Brand 2 signs in on SpecialLoginActivity and lands on the home page, which holds the
        // payoff quote button.
        SpecialLoginActivity login = AppRunner.startToSignIn(2, SpecialLoginActivity.class);
        AppRunner.signIn(login, "dealer", "turnin1");
        AppRunner.next(HomePageActivity.class).findViewById(R.id.getPayOffQuoteButton).performClick();
        find = AppRunner.next(PayoffQuoteFindVehicleActivity.class);
        // Grants camera permission and registers a back-facing camera with id 0 before any scan
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** The search screen's scanner, opened from its scan button. */
    private CyberixActivity scanner() throws Exception {
        openFind();
        find.findViewById(R.id.scanVinButton).performClick();
        return showing(AppRunner.next(CyberixActivity.class));
    }

    /** The scanner, with the camera showing. */
    private static CyberixActivity showing(CyberixActivity scanner) throws Exception {
        // Robolectric creates no real surface, so the test itself calls surfaceCreated and
        // surfaceChanged, with the 640 by 480 size, on every registered callback.
        SurfaceView preview = scanner.findViewById(android.R.id.primary);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, WIDTH, HEIGHT);
        }
        // The camera is opened through the scanner's camera thread, so the test waits until it
        // exists and is previewing.
        AppRunner.waitFor(() -> camera(scanner) != null && shadowOf(camera(scanner)).isPreviewing());
        return scanner;
    }

    private static Camera camera(CyberixActivity scanner) {
        try {
            // Follows Scanner.cameraThread, then its scannerCamera, then ScannerCamera.camera. A
            // null at any step means the camera is not open yet.
            Object thread = field(scanner, com.cyberix.vinscanner.Scanner.class, "cameraThread");
            Object scannerCamera = thread == null ? null : field(thread, thread.getClass(), "scannerCamera");
            return scannerCamera == null ? null : (Camera) field(scannerCamera, com.cyberix.vinscanner.ScannerCamera.class, "camera");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void show(CyberixActivity scanner, byte[] frame) throws InterruptedException {
        // Delivers the frame as if the camera's preview had produced it.
        shadowOf(camera(scanner)).invokePreviewCallback(frame);
    }

    /**
     * Shows the VIN in this symbology until the scanner reads it, four times at most: a frame that
     * comes while the decoder is still busy is dropped, as a camera's would be.
     */
    private static void showUntilRead(CyberixActivity scanner, BarcodeFormat format) throws Exception {
        for (int i = 0; i < 4 && !scanner.isFinishing(); i++) {
            show(scanner, frame(VIN, format));
            // The scanner finishes once it has a VIN, so finishing is the sign of a read.
            AppRunner.waitFor(scanner::isFinishing);
        }
    }

    /** The VIN the scan put in the search screen, which it looks up on Continue. */
    private void lookUpScannedVin() throws Exception {
        // The scanner's broadcast reaches the search screen through the main thread.
        AppRunner.waitFor(() -> VIN.contentEquals(((EditText) find.findViewById(R.id.enterVinOrAccountNumberEditText)).getText()));
        // Continue looks up the VIN and opens the payoff quote checklist.
        assertEquals(VIN, ((EditText) find.findViewById(R.id.enterVinOrAccountNumberEditText)).getText().toString());
        find.findViewById(R.id.continueButton).performClick();
        AppRunner.next(PayoffQuoteCheckListActivity.class);
    }

    @Test
    public void scannedCode128VinIsLookedUp() throws Exception {
        CyberixActivity scanner = scanner();
        // A blank frame must not be read: the scanner is still open 300 ms later.
        show(scanner, frame(null, null));
        Thread.sleep(300);
        assertFalse(scanner.isFinishing());
        showUntilRead(scanner, BarcodeFormat.CODE_128);
        lookUpScannedVin();
    }

    @Test
    public void scannedQrVinIsLookedUp() throws Exception {
        CyberixActivity scanner = scanner();
        showUntilRead(scanner, BarcodeFormat.QR_CODE);
        lookUpScannedVin();
    }

    @Test
    public void typedVinComesBackAndHelpAndTorchFollowTheCamera() throws Exception {
        CyberixActivity scanner = scanner();
        // The camera's flash works, so the torch button shows.
        AppRunner.waitFor(() -> scanner.findViewById(R.id.button_torch).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.button_torch).getVisibility());
        scanner.findViewById(R.id.helpButton).performClick();
        // Help opens its own screen, while the scanner stays usable behind it.
        AppRunner.next(CyberixHelpActivity.class);

        // Back with the keyboard open closes only the keyboard, so the scan goes on and a VIN
        // typed next still comes back. (Robolectric's Back leaves the keyboard in place.)
        scanner.findViewById(R.id.manualEntryButton).performClick();
        // Idles the main looper so the manual entry view is in place before Back is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        scanner.onBackPressed();
        ((EditText) scanner.findViewById(R.id.manualEntryEditText)).setText(VIN);
        scanner.findViewById(R.id.okButton).performClick();
        // OK with a typed VIN finishes the scanner the same way a read code does.
        AppRunner.waitFor(scanner::isFinishing);
        lookUpScannedVin();
    }

    @Test
    public void listenerGetsTheSymbologyAndCanScanAgainFromItsCallback() throws Exception {
        openFind();
        ScannerManager manager = TurnInContext.getInstance().getScannerManager();
        List<String> read = new ArrayList<>();
        // The first callback records the symbology and then starts a second scan from inside the
        // callback. The second callback only records.
        manager.startScanner(find, (vin, symbology) -> {
            read.add(symbology);
            manager.startScanner(find, (nextVin, nextSymbology) -> read.add(nextSymbology));
        });
        // Each startScanner call opens a new CyberixActivity, which is taken from AppRunner in
        // turn.
        showUntilRead(showing(AppRunner.next(CyberixActivity.class)), BarcodeFormat.CODE_128);
        AppRunner.waitFor(() -> read.size() == 1);
        showUntilRead(showing(AppRunner.next(CyberixActivity.class)), BarcodeFormat.QR_CODE);
        AppRunner.waitFor(() -> read.size() == 2);

        // Symbologies arrive as names matching ZXing's BarcodeFormat names.
        assertEquals(Arrays.asList("CODE_128", "QR_CODE"), read);
    }

    @Test
    public void decoderRulesTheScannerRestsOn() throws Exception {
        // Runs the library's Decoder directly on frames, with no camera or activity.
        Decoder decoder = new Decoder();
        byte[] blank = frame(null, null), code39 = frame(VIN, BarcodeFormat.CODE_39);
        int size = HEIGHT / 3;
        // size is 160, and the offset 240 + 200 × 640 = 128240 points at row 200, column 240 of
        // the luma plane. That falls inside the Code 39 band drawn at rows 190 to 289. A blank
        // frame scores 0 there, and the code scores above 0.
        assertEquals(0, decoder.evaluate(blank, (WIDTH - size) / 2 + (size / 4 + size) * WIDTH, size, size / 2, WIDTH));
        assertTrue(decoder.evaluate(code39, (WIDTH - size) / 2 + (size / 4 + size) * WIDTH, size, size / 2, WIDTH) > 0);
        // decode starts at WIDTH × 160 = 102400, the first byte of row 160, and returns the VIN
        // text. Afterwards the private symbology field holds CODE_39.
        assertEquals(VIN, decoder.decode(code39, WIDTH * size, WIDTH, size, 100, size / 3));
        assertEquals(Decoder.CODE_39, field(decoder, Decoder.class, "symbology"));
        // A blank frame decodes to null.
        assertEquals(null, decoder.decode(blank, WIDTH * size, WIDTH, size, 100, size / 3));
    }
}
