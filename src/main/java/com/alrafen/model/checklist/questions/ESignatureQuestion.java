/*
 * Question that carries signature data as a string beside the base answers; when marked required,
 * BaseQuestion.hasRequiredSignature and therefore QuestionGroup.hasRequiredSignature report true
 * for it.
 */
package com.alrafen.model.checklist.questions;

import android.text.TextUtils;

import com.alrafen.model.checklist.questions.base.BaseQuestion;

public class ESignatureQuestion extends BaseQuestion {
	// ============================
	// FIELDS
	// ============================
	private String signatureData;

	/**
	 * @return the signatureData
	 */
	public String getSignatureData() {
		return signatureData;
	}

	/**
	 * @param signatureData
	 *            the signatureData to set
	 */
	public void setSignatureData(String signatureData) {
		this.signatureData = signatureData;
	}

	// ====================
	// BUSINESS METHODS
	// ====================
	public boolean hasSignature() {
		// Null and the empty string both count as no signature.
		return !TextUtils.isEmpty(signatureData);
	}

	// =======
	// TO-STRING
	// ======

	@Override
	public String toString() {
		return ESignatureQuestion.class.getSimpleName() + " [signatureData=" + signatureData + ", toString()=" + super.toString() + "]";
	}

	/**
	 * Dependency checks never fail for this type, so a validation dependency attached to it
	 * records no error.
	 */
	@Override
	public boolean isDependencyValid(BaseQuestion parentQuestion) {
		return true;
	}
}
