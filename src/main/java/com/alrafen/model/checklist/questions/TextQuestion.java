package com.alrafen.model.checklist.questions;

import com.alrafen.model.checklist.questions.base.BaseQuestion;

/**
 * A read-only line of text; its text is the question text.
 */
public class TextQuestion extends BaseQuestion {

	public String getText() {
		return getQuestionText();
	}

	@Override
	public boolean isDependencyValid(BaseQuestion parentQuestion) {
		return true;
	}
}
