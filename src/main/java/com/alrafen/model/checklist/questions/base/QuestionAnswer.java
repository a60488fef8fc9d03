/*
 * Pairs a question id with its submitted answer in an immutable object. Both fields are final and
 * set only by the constructor.
 */
package com.alrafen.model.checklist.questions.base;

/**
 * One answer to one question, as it is submitted.
 */
public class QuestionAnswer {

	private final long questionId;
	/**
	 * Typed Object so that one class can carry answers of any question type.
	 */
	private final Object answer;

	public QuestionAnswer(long questionId, Object answer) {
		this.questionId = questionId;
		this.answer = answer;
	}

	public long getQuestionId() {
		return questionId;
	}

	public Object getAnswer() {
		return answer;
	}

	@Override
	public String toString() {
		// For example, id 7 and answer "yes" give "QuestionAnswer [questionId=7, answer=yes]".
		return QuestionAnswer.class.getSimpleName() + " [questionId=" + questionId + ", answer=" + answer + "]";
	}
}
