package com.cyberix.vinscanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The torch button over the preview.
 */
public class PictureButton extends Button {

	public PictureButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
