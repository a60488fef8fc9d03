/*
 * Adds nothing to NumericQuestion; the same digits-only and base checks apply.
 */
package com.alrafen.model.checklist.questions;

public class PositiveNumericQuestion extends NumericQuestion {

	// ============
	// CONSTRUCTORS
	// ============

	public PositiveNumericQuestion() {
		super();
	}

}
