package com.alrafen.activities.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad to sign on with a finger: dark ink on white. A signature given before the pad is laid out is
 * drawn scaled to it once it is.
 */
public class SignatureView extends View {

    private final Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap signature;
    private float lastX;
    private float lastY;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ink.setColor(Color.BLACK);
        ink.setStyle(Paint.Style.STROKE);
        ink.setStrokeJoin(Paint.Join.ROUND);
        ink.setStrokeCap(Paint.Cap.ROUND);
        ink.setStrokeWidth(6f);
    }

    public boolean hasSignature() {
        return signature != null || !path.isEmpty();
    }

    /**
     * The pad as it shows: the signature on a white background.
     */
    public Bitmap getSignature() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        drawSignature(canvas);
        return bitmap;
    }

    public void setSignature(Bitmap signature) {
        this.signature = signature;
        invalidate();
    }

    public void clear() {
        signature = null;
        path.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawSignature(canvas);
    }

    private void drawSignature(Canvas canvas) {
        if (signature != null) {
            canvas.drawBitmap(signature, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        canvas.drawPath(path, ink);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A quadratic curve through the midpoint keeps the stroke smooth.
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            default:
                return false;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
