/*
 * Builds a radio-button list for a selection question and reports the checked choice as answers.
 * Each button's id is its choice's position in the list, so the checked id indexes straight back
 * into the choices. A choice with a positive additional-comments question id also gets a hidden
 * text field right after its button. The change listener shows only the checked choice's field and
 * reports the change. getAnswers then adds the field's text as a second answer while it is
 * visible.
 */
package com.alrafen.activities.turnin.checklist.holders;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alrafen.R;
import com.alrafen.TurnInContext;
import com.alrafen.model.checklist.questions.base.QuestionAnswer;
import com.alrafen.model.checklist.questions.selection.SelectionQuestion;
import com.alrafen.model.checklist.questions.selection.SelectionQuestionChoice;
import com.alrafen.utils.LookAndFeel;
import com.alrafen.utils.StringUtils;
import com.alrafen.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is a SelectionQuestionHolder that holds a SelectionQuestion object and updates the 
 * corresponding view.
 */
public class SelectionQuestionHolder extends BaseQuestionHolder {

	private TextView textView;
	private RadioGroup radioGroup;
	private LinearLayout borderReceiverView;
	/**
	 * Keyed by choice id. Only choices with a positive additional-comments question id have an
	 * entry; the listener and getAnswers both read it.
	 */
	private Map<String, EditText> additionalQuestionsMapping = new HashMap<String, EditText>();

	public SelectionQuestionHolder(final SelectionQuestion question, View view, float density) {
		super(question, view);
		this.textView = (TextView) view.findViewById(R.id.titleTextView);
		this.radioGroup = (RadioGroup) view.findViewById(R.id.choicesRadioGroup);
		
		// An empty or missing question text hides the title rather than showing a blank line.
		if (!TextUtils.isEmpty(question.getQuestionText()))
		{
			textView.setText(question.getQuestionText());
		}
		else
		{
			textView.setVisibility(View.GONE);
		}
		
		// A disabled question or one without choices gets no buttons and no listener, so the group
		// never has a checked id and getAnswers returns null.
		if (!question.isDisabled() && question.getChoices() != null) {
			if (question.getChoices().size() == 1)
			{
				// A lone choice is marked as the default, so it is shown checked from the start.
				question.getChoices().get(0).setDefaultChoice(true);
			}
			
			// Button ids are the choice indices, used to look the choice up again
			int index = 0;
			for (SelectionQuestionChoice choice : question.getChoices()) {
				RadioButton button = new RadioButton(view.getContext());
				button.setText(StringUtils.stripHtml(choice.getValue()));
				button.setTag(choice.getChoiceId());
				// Ids start at 0, so even the first choice differs from the -1 that RadioGroup
				// uses for no selection.
				button.setId(index++);
				if (choice.isDefaultChoice()) {
					button.setChecked(true);
				}

				RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(view.getContext(), null);
				// Margins and padding are in pixels. This configuration drops the 10-pixel bottom
				// gap between buttons.
				if (TurnInContext.getInstance().getConfigurationManager().isAlly())
				{
					lp.setMargins(0, 0, 0, 0);
				}
				else
				{
					lp.setMargins(0, 0, 0, 10);
				}
				
				button.setLayoutParams(lp);
				
				// On tablets the 45-pixel left padding applies whatever the configuration; the
				// styled drawable and 14sp text are used only on phones.
				if (Utils.isTablet(view.getContext()))
				{
					button.setPadding(45, 0, 0, 0);
				}
				else
				{
					if (TurnInContext.getInstance().getConfigurationManager().isAlly())
					{
						button.setPadding(10, 20, 0, 20);
						button.setTextSize(14);
						button.setButtonDrawable(R.drawable.ally_radio_button_style);
					}
					else
					{
						button.setPadding(90, 0, 0, 0);
					}
				}
				
				radioGroup.addView(button);
				
				// The field is added to the group right after its button, so it sits under that
				// choice. It caps input at 200 characters.
				if (choice.getAdditionalCommentsQuestionId() > 0)
				{
					EditText editView = new EditText(view.getContext());
					editView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					// A choice checked before the listener exists shows its comment field now.
					editView.setVisibility(choice.isDefaultChoice() ? View.VISIBLE : View.GONE);
					editView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
					editView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(200)});
					additionalQuestionsMapping.put(choice.getChoiceId(), editView);
					radioGroup.addView(editView);
				}
			}
			
			// The listener is set after the loop, so the default checks made above do not call
			// answerChanged.
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					SelectionQuestion selectionQuestion = (SelectionQuestion)SelectionQuestionHolder.this.getQuestion();
					
					// Every comment field is hidden first, so at most the checked choice's field
					// ends up visible.
					for (EditText et : additionalQuestionsMapping.values())
					{
						et.setVisibility(View.GONE);
					}
					
					// The id is -1 when the selection is cleared, for example by clearCheck, and
					// then all fields stay hidden.
					if (checkedId > -1)
					{
						SelectionQuestionChoice choice = selectionQuestion.getChoices().get(checkedId);
						EditText et = additionalQuestionsMapping.get(choice.getChoiceId());
						if (et != null)
						{
							et.setVisibility(View.VISIBLE);
						}
					}
					
					SelectionQuestionHolder.this.answerChanged();
				}
			});
		}
		
		this.borderReceiverView = (LinearLayout) view.findViewById(R.id.borderReceiverView);
		
		LookAndFeel.setStyle(this, density);
	}
	
	public LinearLayout getBorderReceiverView() {
		return this.borderReceiverView;
	}


	public TextView getTextView() {
		return this.textView;
	}


	public RadioGroup getRadioGroup() {
		return this.radioGroup;
	}


	@Override
	public List<QuestionAnswer> getAnswers() {
		int id = this.radioGroup.getCheckedRadioButtonId();

		if ((id != -1) && (getQuestion() != null)) {
			// This relies on button ids being choice indices; id 2 is the third choice.
			SelectionQuestionChoice choice = ((SelectionQuestion)getQuestion()).getChoices().get(id);
			List<QuestionAnswer> answers = new ArrayList<QuestionAnswer>();
			answers.add(new QuestionAnswer(getQuestion().getQuestionId(), choice.getChoiceId()));
			
			EditText et = additionalQuestionsMapping.get(choice.getChoiceId());
			// The comment is sent only while its field is visible. For example, checking a choice
			// whose comments question id is 42 with an empty field gives two answers: the choice
			// id, then (42, null).
			if (et != null && et.getVisibility() == View.VISIBLE)
			{
				String text = null;
				if (!et.getText().toString().isEmpty())
				{
					text = et.getText().toString();
				}
				
				answers.add(new QuestionAnswer(choice.getAdditionalCommentsQuestionId(), text));
			}
			
			return answers;
		}

		// With no checked button, null is returned rather than an empty list.
		return null;
	}


	/**
	 * clearCheck fires the change listener with -1, which hides the comment fields and calls
	 * answerChanged.
	 */
	public void clearAnswers() {
		if ((this.radioGroup != null) && (this.radioGroup.getCheckedRadioButtonId() != -1))
			this.radioGroup.clearCheck();
	}
}
