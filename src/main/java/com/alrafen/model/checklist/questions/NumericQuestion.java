/*
 * Question that adds a digits-only check after the base required and regular-expression checks,
 * and inherits AlphaNumericQuestion's parent match.
 */
package com.alrafen.model.checklist.questions;

import android.text.TextUtils;

import com.alrafen.R;

public class NumericQuestion extends AlphaNumericQuestion {

	// ============
	// CONSTRUCTORS
	// ============

	public NumericQuestion() {
		super();
	}

	// ====================
	// BUSINESS METHODS
	// ====================

	@Override
	public boolean isValid() {
		// Insure value is numeric
		if (!super.isValid()) {
			// The base check has already recorded its own error, so no second one is added.
			return false;
		}
		// Only the first answer is checked; signs and decimal points are not digits, so "-5" or
		// "1.5" fail while "007" passes.
		if (hasAnswer() && !TextUtils.isDigitsOnly(getAnswers().get(0).getAnswer().toString())) {
			addValidationError(R.string.invalidFormat, getFieldDesc());
			return false;
		}
		return true;
	}

	// =======
	// TO-STRING
	// ======

	@Override
	public String toString() {
		return NumericQuestion.class.getSimpleName() + " [toString()=" + super.toString() + "]";
	}
}
