package com.cyberix.vinscanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The window over the preview where the code is read: the middle third of the frame, with a line
 * sweeping across it while scanning runs.
 */
public class ViewFinder extends View {

	private final Paint frame = new Paint();
	private final Paint line = new Paint();
	private final Paint shade = new Paint();
	private boolean running;
	private int sweep;

	public ViewFinder(Context context, AttributeSet attrs) {
		super(context, attrs);
		frame.setColor(Color.WHITE);
		frame.setStyle(Paint.Style.STROKE);
		frame.setStrokeWidth(4);
		line.setColor(Color.RED);
		line.setStrokeWidth(3);
		shade.setColor(0x80000000);
	}

	public void setRunning(boolean running) {
		this.running = running;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth(), height = getHeight();
		int top = height / 3, bottom = 2 * height / 3;
		canvas.drawRect(0, 0, width, top, shade);
		canvas.drawRect(0, bottom, width, height, shade);
		canvas.drawRect(2, top, width - 2, bottom, frame);
		if (running) {
			sweep = (sweep + 8) % Math.max(1, width);
			canvas.drawLine(sweep, top, sweep, bottom, line);
			postInvalidateDelayed(30);
		}
	}
}
