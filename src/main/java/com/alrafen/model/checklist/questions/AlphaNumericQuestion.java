/*
 * Free-text question whose dependency check requires its first answer to equal its parent's first
 * answer, ignoring case, and records a fieldsMustMatch error when they differ.
 */
package com.alrafen.model.checklist.questions;

import com.alrafen.R;
import com.alrafen.model.checklist.questions.base.BaseQuestion;
import com.alrafen.model.checklist.questions.base.QuestionAnswer;

public class AlphaNumericQuestion extends BaseQuestion {

	// ============
	// CONSTRUCTORS
	// ============

	public AlphaNumericQuestion() {
		super();
	}

	// ====================
	// BUSINESS METHODS
	// ====================

	@Override
	public boolean isDependencyValid(BaseQuestion parentQuestion) {
		boolean isValid = true;
		// The comparison runs only when the parent is an AlphaNumericQuestion or subclass and both
		// sides have an answer; otherwise the result stays true and nothing is recorded.
		if (parentQuestion != null && parentQuestion instanceof AlphaNumericQuestion && hasAnswer() && parentQuestion.hasAnswer()) {
			String parentAnswer = parentQuestion.getAnswers().get(0).getAnswer().toString();
			String myAnswer = getAnswers().get(0).getAnswer().toString();
			if (!myAnswer.equalsIgnoreCase(parentAnswer)) {
				isValid = false;
				// The error goes on this question, not the parent.
				addValidationError(R.string.fieldsMustMatch, getFieldDesc());
			}
		}
		return isValid;
	}

	// =======
	// TO-STRING
	// ======

	@Override
	public String toString() {
		return AlphaNumericQuestion.class.getSimpleName() + " [toString()=" + super.toString() + "]";
	}
}
