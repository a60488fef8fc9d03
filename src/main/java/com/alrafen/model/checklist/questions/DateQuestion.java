/*
 * Date question with every AlphaNumericQuestion rule unchanged, including the case-insensitive
 * match against an alphanumeric parent; only toString differs.
 */
package com.alrafen.model.checklist.questions;

public class DateQuestion extends AlphaNumericQuestion {

	// ============
	// CONSTRUCTORS
	// ============

	public DateQuestion() {
		super();
	}

	// =======
	// TO-STRING
	// ======

	@Override
	public String toString() {
		return DateQuestion.class.getSimpleName() + " [toString()=" + super.toString() + "]";
	}
}
