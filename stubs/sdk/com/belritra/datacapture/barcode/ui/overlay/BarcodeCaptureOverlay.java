package com.belritra.datacapture.barcode.ui.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.belritra.datacapture.barcode.capture.BarcodeCapture;
import com.belritra.datacapture.core.ui.DataCaptureView;
import com.belritra.datacapture.core.ui.viewfinder.RectangularViewfinder;

/**
 * Stand-in for the Belritra SDK's capture overlay: it adds itself to the capture view and draws the
 * viewfinder it is given as a white rectangle.
 */
public class BarcodeCaptureOverlay extends View {

    private final Paint paint = new Paint();
    private RectangularViewfinder viewfinder;

    private BarcodeCaptureOverlay(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    public static BarcodeCaptureOverlay newInstance(BarcodeCapture barcodeCapture, DataCaptureView view) {
        BarcodeCaptureOverlay overlay = new BarcodeCaptureOverlay(view.getContext());
        view.addView(overlay);
        return overlay;
    }

    public void setViewfinder(RectangularViewfinder viewfinder) {
        this.viewfinder = viewfinder;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewfinder != null) {
            canvas.drawRect(getWidth() * 0.1f, getHeight() * 0.35f, getWidth() * 0.9f, getHeight() * 0.65f, paint);
        }
    }
}
