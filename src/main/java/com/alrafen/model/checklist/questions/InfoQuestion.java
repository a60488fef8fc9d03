/*
 * Holds the key and value strings of a read-only checklist entry. Its dependency check passes for
 * any parent question.
 */
package com.alrafen.model.checklist.questions;

import com.alrafen.model.checklist.questions.base.BaseQuestion;

/**
 * A read-only key and value shown on the checklist.
 */
public class InfoQuestion extends BaseQuestion {
	// ============================
	// FIELDS
	// ============================
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Returns true for any parent question, including null, so no parent answer can make this
	 * entry invalid.
	 */
	@Override
	public boolean isDependencyValid(BaseQuestion parentQuestion) {
		return true;
	}
}
