/*
 * Email question with every AlphaNumericQuestion rule unchanged, including the case-insensitive
 * match against an alphanumeric parent; only toString differs.
 */
package com.alrafen.model.checklist.questions;

public class EmailQuestion extends AlphaNumericQuestion {

	// ============
	// CONSTRUCTORS
	// ============

	public EmailQuestion() {
		super();
	}

	// =======
	// TO-STRING
	// ======

	@Override
	public String toString() {
		return EmailQuestion.class.getSimpleName() + " [toString()=" + super.toString() + "]";
	}
}
