package com.alrafen.activities.turnin.checklist.holders;

import android.view.View;
import android.widget.TextView;

import com.alrafen.R;
import com.alrafen.utils.StringUtils;

/**
 * This class is a TitleViewHolder that holds a text and updates the 
 * corresponding view.
 */
public class TitleViewHolder extends BaseViewHolder {
	private TextView textView;

	public TitleViewHolder(String text, View view) {
		super(view);
		this.textView = (TextView) view.findViewById(R.id.textView);
		this.textView.setText(StringUtils.stripHtml(text));
	}
}
