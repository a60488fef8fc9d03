/*
 * Opens a camera barcode scanner, takes the first barcode it recognizes, cuts it to a 17-character
 * VIN and returns that VIN to the caller through the activity result.
 * initializeAndStartBarcodeScanning builds the capture context, camera, enabled symbologies and
 * view. onResume and onPause switch capture and the camera on and off. The scan callback passes
 * the barcode data to the UI thread, where didScanBarcode normalizes it and done logs it, sets the
 * result and finishes. barcodeCapture stays null when the configuration or camera is missing, and
 * each lifecycle helper checks it before touching the camera or context.
 */
package com.alrafen.activities.belritra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alrafen.R;
import com.alrafen.activities.BaseActivity;
import com.alrafen.events.EventDetailKeys;
import com.alrafen.events.EventNames;
import com.belritra.datacapture.barcode.capture.BarcodeCapture;
import com.belritra.datacapture.barcode.capture.BarcodeCaptureListener;
import com.belritra.datacapture.barcode.capture.BarcodeCaptureSession;
import com.belritra.datacapture.barcode.capture.BarcodeCaptureSettings;
import com.belritra.datacapture.barcode.data.Barcode;
import com.belritra.datacapture.barcode.data.Symbology;
import com.belritra.datacapture.barcode.data.SymbologyDescription;
import com.belritra.datacapture.barcode.ui.overlay.BarcodeCaptureOverlay;
import com.belritra.datacapture.core.capture.DataCaptureContext;
import com.belritra.datacapture.core.data.FrameData;
import com.belritra.datacapture.core.source.Camera;
import com.belritra.datacapture.core.source.CameraSettings;
import com.belritra.datacapture.core.source.FrameSourceState;
import com.belritra.datacapture.core.ui.DataCaptureView;
import com.belritra.datacapture.core.ui.viewfinder.RectangularViewfinder;

/**
 * The belritra activity scans a barcode and returns the VIN read from it
 */
public class BelritraActivity extends BaseActivity implements BarcodeCaptureListener{

    // --------------------------------
    // Constants
    // --------------------------------
    public static final String BARCODE = "barcode";
    /**
     * Result code for a cancelled scan. Its value 0 is the same as Activity.RESULT_CANCELED, so a
     * back press reaches the caller as a cancellation with no intent. On success the BARCODE key
     * above names the extra that holds the VIN.
     */
    public static final int BARCODE_SCANNED_RESULT = 0;

    // --------------------------------
    // Private Properties
    // --------------------------------
    private DataCaptureContext dataCaptureContext;
    /**
     * Created only inside the camera branch of initializeAndStartBarcodeScanning, so a non-null
     * value also means camera and dataCaptureContext are set.
     */
    private BarcodeCapture barcodeCapture;
    private Camera camera;

    // --------------------------------
    // Lifecycle Methods
    // --------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a configuration nothing is built and barcodeCapture stays null, so resume, pause
        // and cancel below all return at once.
        if (getConfigurationManager() == null) {
            return;
        }

        initializeAndStartBarcodeScanning();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Capture and camera are switched on here and off again in onPause, so they only run while
        // the activity is in the foreground.
        resumeFrameSource();
    }

    @Override
    protected void onPause() {
        pauseFrameSource();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        cancelScanning();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With no event logging manager the back press is ignored and the activity stays open.
        if (getEventLoggingManager() == null) {
            return;
        }

        getEventLoggingManager().logEvent(EventNames.SCAN_CANCELLED.getName());

        // Finishes with result code 0 and a null intent, because done only builds an extras intent
        // for a non-null VIN.
        done(BARCODE_SCANNED_RESULT, null, null);
    }

    @Override
    public void onBarcodeScanned(BarcodeCapture barcodeCapture, BarcodeCaptureSession barcodeCaptureSession, FrameData frameData) {
        // Only barcodes that are new in this session count; when one frame holds several, the
        // first in the list is used.
        if (barcodeCaptureSession.getNewlyRecognizedBarcodes().isEmpty()) return;
        Barcode barcode = barcodeCaptureSession.getNewlyRecognizedBarcodes().get(0);
        // Recognition is switched off here on the callback thread, before the UI work is queued,
        // so only this barcode goes on to didScanBarcode.
        barcodeCapture.setEnabled(false);
        // didScanBarcode sets the result and finishes the activity, so it is posted to the UI
        // thread; the symbology is passed as its readable name for the success log.
        runOnUiThread(() -> didScanBarcode(barcode.getData(), SymbologyDescription.create(barcode.getSymbology()).getReadableName()));
    }

    @Override
    public void onSessionUpdated(BarcodeCapture barcodeCapture, BarcodeCaptureSession barcodeCaptureSession, FrameData frameData) {
        // not used
    }

    @Override
    public void onObservationStarted(BarcodeCapture barcodeCapture) {
        // not used
    }

    @Override
    public void onObservationStopped(BarcodeCapture barcodeCapture) {
        // not used
    }

    /**
     * Initialize belritra and begin a barcode scanning session.
     */
    public void initializeAndStartBarcodeScanning() {
        // Internal environments use the debug license key, and all others use the release key.
        int licenseKeyID = R.string.belritraAPIKeyDebug;
        if (!getConfigurationManager().isInternalEnvironment()) {
            licenseKeyID = R.string.belritraAPIKeyRelease;
        }

        dataCaptureContext = DataCaptureContext.forLicenseKey(getString(licenseKeyID));
        camera = Camera.getDefaultCamera();
        // With no default camera only the error is shown: barcodeCapture stays null and no content
        // view is set here.
        if (camera != null) {

            // Apply the recommended camera settings to the camera.
            CameraSettings cameraSettings = BarcodeCapture.createRecommendedCameraSettings();
            camera.applySettings(cameraSettings);

            // Connect the camera to the dataCaptureContext
            dataCaptureContext.setFrameSource(camera);

            // Each listed symbology is set explicitly: CODE39 and CODE128 on, the other linear
            // codes off.
            BarcodeCaptureSettings barcodeCaptureSettings = new BarcodeCaptureSettings();

            // Only CODE39 and CODE128 are scanned by default
            barcodeCaptureSettings.enableSymbology(Symbology.EAN13_UPCA, false);
            barcodeCaptureSettings.enableSymbology(Symbology.EAN8, false);
            barcodeCaptureSettings.enableSymbology(Symbology.UPCE, false);
            barcodeCaptureSettings.enableSymbology(Symbology.CODE39, true);
            barcodeCaptureSettings.enableSymbology(Symbology.CODE128, true);
            barcodeCaptureSettings.enableSymbology(Symbology.IATA_TWO_OF_FIVE, false);
            barcodeCaptureSettings.enableSymbology(Symbology.INTERLEAVED_TWO_OF_FIVE, false);

            // QR and DATA_MATRIX start off and are switched on only when isGMF or isGMFCanada is
            // true.
            barcodeCaptureSettings.enableSymbology(Symbology.QR, false);
            barcodeCaptureSettings.enableSymbology(Symbology.DATA_MATRIX, false);
            if (getConfigurationManager().isGMF() || getConfigurationManager().isGMFCanada()) {
                barcodeCaptureSettings.enableSymbology(Symbology.QR, true);
                barcodeCaptureSettings.enableSymbology(Symbology.DATA_MATRIX, true);
            }

            barcodeCapture = BarcodeCapture.forDataCaptureContext(dataCaptureContext, barcodeCaptureSettings);
            // The activity receives the scan callbacks until cancelScanning removes it.
            barcodeCapture.addListener(this);

            DataCaptureView dataCaptureView = DataCaptureView.newInstance(this, dataCaptureContext);
            // The overlay ties the capture mode to the view and carries the rectangular viewfinder
            // set below.
            BarcodeCaptureOverlay barcodeCaptureOverlay = BarcodeCaptureOverlay.newInstance(barcodeCapture, dataCaptureView);

            RectangularViewfinder viewfinder = new RectangularViewfinder();
            barcodeCaptureOverlay.setViewfinder(viewfinder);

            // The help icon is layered on top of the camera view; tapping it opens the help
            // activity from the activity factory.
            dataCaptureView.addView(createHelpImageView());
            setContentView(dataCaptureView);

        } else {
            displayError(getString(R.string.belritraCameraErrorTitle), getString(R.string.belritraCameraErrorMessage));
        }
    }

    /**
     * Start the frame recording of the camera
     */
    private void resumeFrameSource() {
        // Nothing was set up when the configuration or the camera is missing
        if (barcodeCapture == null) {
            return;
        }
        barcodeCapture.setEnabled(true);
        // camera is non-null here, because barcodeCapture is only created when a default camera
        // was found.
        camera.switchToDesiredState(FrameSourceState.ON, null);
    }

    /**
     * Stop the frame recording of the camera
     */
    private void pauseFrameSource() {
        if (barcodeCapture == null) {
            return;
        }
        barcodeCapture.setEnabled(false);
        camera.switchToDesiredState(FrameSourceState.OFF, null);
    }

    /**
     * Remove the capture session listener and the capture mode
     */
    private void cancelScanning() {
        // Runs from done and again from onDestroy. The null check covers only the case where setup
        // never happened.
        if (barcodeCapture == null) {
            return;
        }
        barcodeCapture.removeListener(this);
        dataCaptureContext.removeMode(barcodeCapture);
    }

    /**
     * did scan a barcode.
     *
     * @param code the barcode string
     * @param symbology the belritra barcode symbology
     */
    public void didScanBarcode(String code, String symbology) {
        String vin = null;
        // A null or empty code gives a null VIN, so done logs nothing and sends no intent even
        // though the result code is RESULT_OK.
        if (!TextUtils.isEmpty(code)) {
            vin = code.toUpperCase();

            // Codes longer than 17 characters are cut to 17, and the check runs after uppercasing.
            // If the code starts with '+' or 'I' (so a lowercase 'i' counts too), that first
            // character is dropped: "I1HGCM82633A004352" (18 characters) becomes
            // "1HGCM82633A004352". Otherwise the first 17 are kept: "1HGCM82633A004352X" loses its
            // final X. Because the length is at least 18, substring(1, 18) stays in range. Codes
            // of 17 or fewer characters pass through unchanged.
            if (vin.length() > 17) {
                if (vin.charAt(0) == '+' || vin.charAt(0) == 'I') {
                    // Skip the leading prefix character
                    vin = vin.substring(1, 18);
                } else {
                    vin = vin.substring(0, 17);
                }
            }
        }
        done(Activity.RESULT_OK, vin, symbology);
    }

    /**
     * Set the result and finish; if we have a vin, it is logged and sent
     * via intent
     *
     * @param resultCode the result code.
     * @param vin vin number
     * @param symbology vin symbology
     */
    private void done(int resultCode, String vin, String symbology) {
        Intent intent = null;
        // Logging and the extras intent happen only for a real VIN; otherwise setResult gets a
        // null intent.
        if (vin != null) {
            getEventLoggingManager().logEvent(EventNames.SCAN_SUCCESS.getName(),
                    EventDetailKeys.VIN.getKey(), vin,
                    EventDetailKeys.SYMBOLOGY.getKey(), symbology);
            intent = new Intent();
            intent.putExtra(BARCODE, vin);
        }
        setResult(resultCode, intent);
        // The listener and the capture mode are removed before finish, so this activity stops
        // receiving scan callbacks.
        cancelScanning();
        finish();
    }

    /**
     * Create the help image to display so the user knows how to scan
     *
     * @return image view
     */
    private ImageView createHelpImageView() {
        ImageView helpImageView = new ImageView(this);
        helpImageView.setImageResource(android.R.drawable.ic_menu_help);
        helpImageView.setOnClickListener(v -> startActivity(getActivityFactory().getBelritraHelpActivityIntent(BelritraActivity.this)));
        return helpImageView;
    }

}
