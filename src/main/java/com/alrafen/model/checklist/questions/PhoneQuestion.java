/*
 * Phone question with every AlphaNumericQuestion rule unchanged, including the case-insensitive
 * match against an alphanumeric parent; only toString differs.
 */
package com.alrafen.model.checklist.questions;

public class PhoneQuestion extends AlphaNumericQuestion {

	// ============
	// CONSTRUCTORS
	// ============

	public PhoneQuestion() {
		super();

	}

	// =======
	// TO-STRING
	// ======

	@Override
	public String toString() {
		return PhoneQuestion.class.getSimpleName() + " [toString()=" + super.toString() + "]";
	}
}
