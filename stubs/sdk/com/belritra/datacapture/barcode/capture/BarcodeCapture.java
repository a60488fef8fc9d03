package com.belritra.datacapture.barcode.capture;

import com.belritra.datacapture.barcode.data.Barcode;
import com.belritra.datacapture.core.capture.DataCaptureContext;
import com.belritra.datacapture.core.source.CameraSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Belritra SDK's barcode capture mode. The recognition engine is the vendor's and
 * is not here: a barcode recognized in a frame enters through recognize, which, like the SDK,
 * reports only enabled symbologies while capture is enabled, to each listener on the caller's
 * (a worker) thread.
 */
public class BarcodeCapture {

    private final BarcodeCaptureSettings settings;
    private final List<BarcodeCaptureListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean enabled = true;

    private BarcodeCapture(BarcodeCaptureSettings settings) {
        this.settings = settings;
    }

    public static BarcodeCapture forDataCaptureContext(DataCaptureContext context, BarcodeCaptureSettings settings) {
        BarcodeCapture barcodeCapture = new BarcodeCapture(settings);
        if (context != null) {
            context.addMode(barcodeCapture);
        }
        return barcodeCapture;
    }

    public static CameraSettings createRecommendedCameraSettings() {
        return new CameraSettings();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public void addListener(BarcodeCaptureListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BarcodeCaptureListener listener) {
        listeners.remove(listener);
    }

    /**
     * A frame in which these barcodes were recognized.
     */
    public void recognize(Barcode... barcodes) {
        List<Barcode> recognized = new ArrayList<>();
        for (Barcode barcode : barcodes) {
            if (settings.isSymbologyEnabled(barcode.getSymbology())) {
                recognized.add(barcode);
            }
        }
        if (!enabled || recognized.isEmpty()) {
            return;
        }
        BarcodeCaptureSession session = new BarcodeCaptureSession(Collections.unmodifiableList(recognized));
        for (BarcodeCaptureListener listener : listeners) {
            listener.onBarcodeScanned(this, session, null);
        }
    }
}
