/*
 * Shows a text question as display-only content: the question text, an end icon and a border area.
 * LookAndFeel styles the views through this holder's getters. It collects no input, so it gives no
 * answers and has nothing to clear.
 */
package com.alrafen.activities.turnin.checklist.holders;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrafen.R;
import com.alrafen.model.checklist.questions.TextQuestion;
import com.alrafen.model.checklist.questions.base.QuestionAnswer;
import com.alrafen.utils.LookAndFeel;

import java.util.List;

/**
 * This class is a TextQuestionHolder that holds a TextQuestion object and updates the 
 * corresponding view.
 */
public class TextQuestionHolder extends BaseQuestionHolder {
	private TextView textView;
	private ImageView iconView;
	private LinearLayout borderReceiverView;

	public TextQuestionHolder(TextQuestion question, View view, float density) {
		super(question, view);
		this.textView = (TextView) view.findViewById(R.id.textView);
		this.textView.setText(question.getText());
		// The flag keeps the keyboard from taking over the screen in landscape if the view accepts
		// input.
		this.textView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		this.iconView = (ImageView) view.findViewById(R.id.iconShownAtTheEnd);
		this.borderReceiverView = (LinearLayout)view.findViewById(R.id.borderReceiverView);
		
		// Styling runs last, after all three views are found.
		LookAndFeel.setStyle(this, density);
	}


	public LinearLayout getBorderReceiverView() {
		return this.borderReceiverView;
	}


	public TextView getTextView() {
		return textView;
	}


	public ImageView getIconView() {
		return iconView;
	}


	@Override
	public void clearAnswers() {
	}


	/**
	 * A text question contributes nothing to the submitted answers.
	 */
	@Override
	public List<QuestionAnswer> getAnswers() {
		return null;
	}
}
