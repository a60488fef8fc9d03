package com.belritra.datacapture.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.belritra.datacapture.core.capture.DataCaptureContext;

/**
 * Stand-in for the Belritra SDK's capture view: a dark frame the overlays and controls sit on; no
 * camera picture is drawn.
 */
public class DataCaptureView extends FrameLayout {

    private final DataCaptureContext dataCaptureContext;

    private DataCaptureView(Context context, DataCaptureContext dataCaptureContext) {
        super(context);
        this.dataCaptureContext = dataCaptureContext;
        setBackgroundColor(Color.DKGRAY);
    }

    public static DataCaptureView newInstance(Context context, DataCaptureContext dataCaptureContext) {
        return new DataCaptureView(context, dataCaptureContext);
    }

    /**
     * A control added without layout params sits at its own size in the top right corner, as the
     * capture view places its controls.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
    }

}
