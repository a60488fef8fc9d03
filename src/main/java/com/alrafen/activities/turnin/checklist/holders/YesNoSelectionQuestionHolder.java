/*
 * Shows a selection question as two fixed radio buttons. The first choice goes on the yes button
 * and the second on the no button. The choices' defaults set the initial check, and a default
 * value of "0" or "1" overrides them. Any later change in the group calls answerChanged.
 * getAnswers maps the checked button back to its choice id.
 */
package com.alrafen.activities.turnin.checklist.holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alrafen.R;
import com.alrafen.model.checklist.questions.base.QuestionAnswer;
import com.alrafen.model.checklist.questions.selection.SelectionQuestion;
import com.alrafen.model.checklist.questions.selection.SelectionQuestionChoice;
import com.alrafen.utils.LookAndFeel;

import java.util.Arrays;
import java.util.List;

/**
 * This class is a YesNoSelectionQuestionHolder that holds a SelectionQuestion object and updates the 
 * corresponding view.
 */
public class YesNoSelectionQuestionHolder extends BaseQuestionHolder {

	private TextView labelTextView;
	private RadioGroup radioGroup;
	private RadioButton yesRadioButton;
	private RadioButton noRadioButton;
	/**
	 * The first and second choices. Both stay null when the question has fewer than two choices.
	 */
	private SelectionQuestionChoice yesChoice;
	private SelectionQuestionChoice noChoice;
	private LinearLayout borderReceiverView;


	public YesNoSelectionQuestionHolder(SelectionQuestion question, View view, float density) {
		super(question, view);
		this.labelTextView = ((TextView)view.findViewById(R.id.labelTextView));
		this.labelTextView.setText(question.getQuestionText());
		this.radioGroup = ((RadioGroup)view.findViewById(R.id.radioGroup));
		this.yesRadioButton = ((RadioButton)view.findViewById(R.id.yesRadioButton));
		this.noRadioButton = ((RadioButton)view.findViewById(R.id.noRadioButton));

		// With fewer than two choices the buttons keep their layout text and getAnswers always
		// returns null.
		if ((question.getChoices() != null) && (question.getChoices().size() >= 2)) {
			this.yesChoice = question.getChoices().get(0);
			this.noChoice = question.getChoices().get(1);
			this.yesRadioButton.setText(this.yesChoice.getValue());
			this.noRadioButton.setText(this.noChoice.getValue());
			this.yesRadioButton.setChecked(this.yesChoice.isDefaultChoice());
			this.noRadioButton.setChecked(this.noChoice.isDefaultChoice());
		}

		// "0" forces no and "1" forces yes. Any other value leaves the choice defaults in place.
		if (question.getDefaultValue() != null) {
			String defaultValue = (String)question.getDefaultValue();

			if ("0".equalsIgnoreCase(defaultValue)) {
				this.noRadioButton.setChecked(true);
				this.yesRadioButton.setChecked(false);
			} else if ("1".equalsIgnoreCase(defaultValue)) {
				this.noRadioButton.setChecked(false);
				this.yesRadioButton.setChecked(true);
			}
		}

		// Set after the initial checks, so they do not call answerChanged.
		this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				YesNoSelectionQuestionHolder.this.answerChanged();
			}
		});
		
		this.borderReceiverView = (LinearLayout) view.findViewById(R.id.borderReceiverView);	
		LookAndFeel.setStyle(this, density);
	}
	
	public LinearLayout getBorderReceiverView() {
		return this.borderReceiverView;
	}
	
	public TextView getLabelTextView() {
		return this.labelTextView;
	}


	public RadioGroup getRadioGroup() {
		return this.radioGroup;
	}


	public RadioButton getYesRadioButton() {
		return this.yesRadioButton;
	}


	public RadioButton getNoRadioButton() {
		return this.noRadioButton;
	}


	@Override
	public List<QuestionAnswer> getAnswers() {
		// An answer needs a checked button and both choices; without them null is returned.
		if ((this.radioGroup.getCheckedRadioButtonId() != -1) && (this.yesRadioButton != null) && (this.noRadioButton != null) && (this.yesChoice != null) && (this.noChoice != null))
		{
			String choiceId = "";

			if (this.yesRadioButton.isChecked()) {
				choiceId = this.yesChoice.getChoiceId();
			} else if (this.noRadioButton.isChecked()) {
				choiceId = this.noChoice.getChoiceId();
			}

			// A single-item, fixed-size list pairing the question id with the checked choice id.
			return Arrays.asList(new QuestionAnswer[] { new QuestionAnswer(getQuestion().getQuestionId(), choiceId) });
		}
		return null;
	}


	@Override
	public void clearAnswers() {
		// clearCheck fires the group listener, so clearing a selection also calls answerChanged.
		if ((this.radioGroup != null) && (this.radioGroup.getCheckedRadioButtonId() != -1))
			this.radioGroup.clearCheck();
	}
}
