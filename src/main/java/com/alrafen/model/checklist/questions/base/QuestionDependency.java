/*
 * Describes how one question depends on another, named by questionId. VALUE_MATCH marks a
 * validation dependency; VISIBLE and INVISIBLE mark visibility dependencies, whose values
 * BaseQuestion.isVisibleBasedOnDependency compares with the parent's first answer.
 */
package com.alrafen.model.checklist.questions.base;

import java.util.List;

public class QuestionDependency {
	// ============================
	// FIELDS
	// ============================
	private long questionId;
	private QuestionDependencyType dependencyType;
	/**
	 * Entries are compared through toString and equalsIgnoreCase, so the number 5 and the string
	 * "5" both match an answer of "5".
	 */
	private List<Object> values;


	// ====================
	// BUSINESS METHODS
	// ====================
	public boolean isValidation(){
		// A null type is neither a validation nor a visibility dependency.
		return QuestionDependencyType.VALUE_MATCH.equals(dependencyType);
	}

	public boolean isVisibility(){
		return QuestionDependencyType.INVISIBLE.equals(dependencyType)
				|| QuestionDependencyType.VISIBLE.equals(dependencyType);
	}

	/**
	 * With no values, a VISIBLE dependency hides the dependent question, while an INVISIBLE one
	 * leaves it shown.
	 */
	public boolean hasValues(){
		return values != null && values.size()>0;
	}
	/**
	 * @return the questionId
	 */
	public long getQuestionId() {
		return questionId;
	}

	/**
	 * @param questionId
	 *            the questionId to set
	 */
	public void setQuestionId(long questionId) {
		this.questionId = questionId;
	}

	/**
	 * @return the dependencyType
	 */
	public QuestionDependencyType getDependencyType() {
		return dependencyType;
	}

	/**
	 * @param dependencyType
	 *            the dependencyType to set
	 */
	public void setDependencyType(QuestionDependencyType dependencyType) {
		this.dependencyType = dependencyType;
	}

	/**
	 * @return the values
	 */
	public List<Object> getValues() {
		return values;
	}

	/**
	 * @param values
	 *            the values to set
	 */
	public void setValues(List<Object> values) {
		this.values = values;
	}

	// =======
	// TO-STRING
	// ======

	@Override
	public String toString() {
		return QuestionDependency.class.getSimpleName() + " [questionId=" + questionId + ", dependencyType=" + dependencyType + ", values=" + values + "]";
	}

	// ====================
	// ENUMS
	// ====================
	public enum QuestionDependencyType {
		VALUE_MATCH, INVISIBLE, VISIBLE
	}
}
