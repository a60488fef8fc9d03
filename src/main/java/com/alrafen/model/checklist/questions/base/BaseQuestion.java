package com.alrafen.model.checklist.questions.base;

import android.text.TextUtils;

import com.alrafen.R;
import com.alrafen.model.AdditionalAttributes;
import com.alrafen.model.checklist.actions.Action;
import com.alrafen.model.checklist.questions.ESignatureQuestion;
import com.alrafen.model.checklist.questions.base.QuestionDependency.QuestionDependencyType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Common state for checklist questions: configuration, answers and the validation errors collected
 * by isValid and isDependencyValid. Subclasses supply the dependency matching.
 */
public abstract class BaseQuestion {

	// ============================
	// FIELDS
	// ============================
	private long questionId;
	private String questionType;
	private String answerType;
	private String fieldName;
	private String fieldDesc;
	private boolean required;
	private String questionText;
	private String regularExpression;
	private String format;
	private int maxLength;
	private Object defaultValue;
	private boolean disabled;

	private QuestionDependency questionDependency;

	/**
	 * Only the first answer is used by the regex, numeric and dependency checks; every answer is
	 * submitted.
	 */
	private List<QuestionAnswer> answers;
	private List<ValidationError> validationErrors;
	private List<Action> actions;
	private AdditionalAttributes additionalAttributes;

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
	 * @return the questionType
	 */
	public String getQuestionType() {
		return questionType;
	}

	/**
	 * @param questionType
	 *            the questionType to set
	 */
	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}

	/**
	 * @return the answerType
	 */
	public String getAnswerType() {
		return answerType;
	}

	/**
	 * @param answerType
	 *            the answerType to set
	 */
	public void setAnswerType(String answerType) {
		this.answerType = answerType;
	}

	/**
	 * @return the fieldName
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * @param fieldName
	 *            the fieldName to set
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * @return the fieldDesc
	 */
	public String getFieldDesc() {
		return fieldDesc;
	}

	/**
	 * @param fieldDesc
	 *            the fieldDesc to set
	 */
	public void setFieldDesc(String fieldDesc) {
		this.fieldDesc = fieldDesc;
	}

	/**
	 * @return the required
	 */
	public boolean isRequired() {
		return required;
	}

	/**
	 * @param required
	 *            the required to set
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * @return the questionText
	 */
	public String getQuestionText() {
		return questionText;
	}

	/**
	 * @param questionText
	 *            the questionText to set
	 */
	public void setQuestionText(String questionText) {
		this.questionText = questionText;
	}

	/**
	 * @return the regularExpression
	 */
	public String getRegularExpression() {
		return regularExpression;
	}

	/**
	 * @param regularExpression
	 *            the regularExpression to set
	 */
	public void setRegularExpression(String regularExpression) {
		this.regularExpression = regularExpression;
	}

	/**
	 * @return the format
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * @param format
	 *            the format to set
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * @return the maxLength
	 */
	public int getMaxLength() {
		return maxLength;
	}

	/**
	 * @param maxLength
	 *            the maxLength to set
	 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	/**
	 * @return the defaultValue
	 */
	public Object getDefaultValue() {
		return defaultValue;
	}

	/**
	 * @param defaultValue
	 *            the defaultValue to set
	 */
	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * @return the disabled
	 */
	public boolean isDisabled() {
		return disabled;
	}

	/**
	 * @param disabled
	 *            the disabled to set
	 */
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	/**
	 * @return the questionDependency
	 */
	public QuestionDependency getQuestionDependency() {
		return questionDependency;
	}

	/**
	 * @param questionDependency
	 *            the questionDependency to set
	 */
	public void setQuestionDependency(QuestionDependency questionDependency) {
		this.questionDependency = questionDependency;
	}

	/**
	 * @return the answers
	 */
	public List<QuestionAnswer> getAnswers() {
		return answers;
	}

	/**
	 * @param answers
	 *            the answers to set
	 */
	public void setAnswers(List<QuestionAnswer> answers) {
		this.answers = answers;
	}

	public void clearAnswers() {
		// Sets the list to null rather than empty; hasAnswer treats both as unanswered.
		this.answers = null;
	}

	/**
	 * @return the actions
	 */
	public List<Action> getActions() {
		return actions;
	}

	/**
	 * @param actions
	 *            the actions to set
	 */
	public void setActions(List<Action> actions) {
		this.actions = actions;
	}

	/**
	 * @return the additionalAttributes
	 */
	public AdditionalAttributes getAdditionalAttributes() {
		return additionalAttributes;
	}

	/**
	 * @param additionalAttributes
	 *            the additionalAttributes to set
	 */
	public void setAdditionalAttributes(AdditionalAttributes additionalAttributes) {
		this.additionalAttributes = additionalAttributes;
	}

	// ===============
	// BUSINESS METHODS
	// ==================

	public boolean isValid() {
		// Check required
		if (required && (answers == null || answers.size() == 0)) {
			// Stops at the first failed check, so each call adds at most one error. Errors from
			// earlier calls remain until clearValidationErrors.
			addValidationError(R.string.requiredField, fieldDesc);
			return false;
		}
		// Check regex
		if (answers != null && answers.size() != 0 && !TextUtils.isEmpty(regularExpression)) {
			// Only the first answer is tested, and matches() needs the whole text to match. With
			// the pattern \d+, "12" passes but "12a" fails. The answer value must be non-null for
			// toString.
			QuestionAnswer answer = answers.get(0);
			// Compiled on every call; an invalid pattern string throws PatternSyntaxException
			// here.
			Pattern pattern = Pattern.compile(regularExpression);
			Matcher matcher = pattern.matcher(answer.getAnswer().toString());
			if (!matcher.matches()) {
				addValidationError(R.string.invalidFormat, fieldDesc);
				return false;
			}
		}
		return true;
	}

	public boolean hasValidationDependency() {
		return questionDependency != null && questionDependency.isValidation();
	}

	public boolean hasVisibilityDependency() {
		return questionDependency != null && questionDependency.isVisibility();
	}

	/**
	 * Implementations decide whether this answer satisfies the given parent and record their own
	 * validation error when they return false.
	 */
	public abstract boolean isDependencyValid(BaseQuestion parentQuestion);

	public List<ValidationError> getValidationErrors() {
		return validationErrors;
	}

	public void setValidationErrors(List<ValidationError> validationErrors) {
		this.validationErrors = validationErrors;
	}

	/**
	 * The list is created lazily, so getValidationErrors returns null until the first error is
	 * added.
	 */
	public void addValidationError(int messageId, Object... format) {
		if (validationErrors == null) {
			validationErrors = new ArrayList<ValidationError>();
		}
		validationErrors.add(new ValidationError(messageId, format));
	}

	public boolean hasValidationErrors() {
		return validationErrors != null && validationErrors.size() > 0;
	}

	/**
	 * Empties the list in place rather than nulling it; hasValidationErrors is false either way.
	 */
	public void clearValidationErrors() {
		if (validationErrors != null) {
			validationErrors.clear();
		}
	}

	/**
	 * Determines if this is visible based on {@link #questionDependency}
	 * 
	 * @param parentQuestion
	 *            The question whose answer this question's visibility depends on.
	 * @return <code>true</code> if questions should be visible, else <code>false</code>.
	 */
	public boolean isVisibleBasedOnDependency(BaseQuestion parentQuestion) {
		// Visible by default: a null parent, no visibility dependency, or a dependency on a
		// different question id leaves this question shown.
		boolean isVisible = true;
		if (parentQuestion != null && questionDependency != null && questionDependency.isVisibility()) {
			if (questionDependency.getQuestionId() == parentQuestion.getQuestionId()) {
				if (!parentQuestion.hasAnswer()) {
					// This question depends on parent question but parent question does not have an answer
					return false;
				}

				// If the dependency is Visible, the parent's first answer must match one of the set values.
				// If the dependency is Invisible, a match with any of the set values hides this question.
				if (QuestionDependencyType.VISIBLE.equals(questionDependency.getDependencyType())) {
					if ((parentQuestion.getAnswers() != null) && (questionDependency.hasValues())) {
						// Compared by toString, ignoring case, so a Boolean true value matches the
						// answer "TRUE". Only the parent's first answer counts.
						String answer = parentQuestion.getAnswers().get(0).getAnswer().toString();
						// Make sure that this question's visibility depends upon what the parent has
						// answered
						for (Object o : questionDependency.getValues()) {
							if (o.toString().equalsIgnoreCase(answer)) {
								return isVisible;
							}
						}
						return false;
					} else {
						// A VISIBLE dependency with no values can never show the question.
						return false;
					}
				} else if (QuestionDependencyType.INVISIBLE.equals(questionDependency.getDependencyType())) {
					// An INVISIBLE dependency without values leaves the question visible.
					if ((parentQuestion.getAnswers() != null) && (questionDependency.hasValues())) {
						String answer = parentQuestion.getAnswers().get(0).getAnswer().toString();
						for (Object o : questionDependency.getValues()) {
							if (o.toString().equalsIgnoreCase(answer)) {
								isVisible = false;
								break;
							}
						}
					}
				}

			}
		}
		return isVisible;
	}

	public List<Map<String, Object>> getSubmissionAnswers() {
		// Returns null, not an empty list, when there is nothing to submit.
		if (!hasAnswer()) {
			return null;
		}
		List<Map<String, Object>> submissionAnswers = new ArrayList<Map<String, Object>>();
		if (answers != null) {
			for (QuestionAnswer ans : answers) {
				// One map per answer, in list order. Each map holds the answer's own question id
				// under "id" and its value under "answer".
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", ans.getQuestionId());
				map.put("answer", ans.getAnswer());
				submissionAnswers.add(map);
			}
		}
		return submissionAnswers;
	}

	public boolean hasAnswer() {
		// True only for a non-empty list; null and empty both mean unanswered.
		return getAnswers() != null && getAnswers().size() > 0;
	}

	public boolean hasActions() {
		return getActions() != null && getActions().size() > 0;
	}
	
	
	public boolean hasRequiredSignature() {
		// Only required signature questions count; an optional one returns false.
		return this instanceof ESignatureQuestion && required;
	}

	// =======
	// TO-STRING
	// ======

	@Override
	public String toString() {
		return BaseQuestion.class.getSimpleName() + " [questionId=" + questionId + ", questionType=" + questionType + ", answerType=" + answerType + ", fieldName=" + fieldName + ", fieldDesc=" + fieldDesc + ", required=" + required + ", questionText="
				+ questionText + ", regularExpression=" + regularExpression + ", format=" + format + ", maxLength=" + maxLength + ", defaultValue=" + defaultValue + ", disabled=" + disabled + ", questionDependency=" + questionDependency + ", answers="
				+ answers + ", validationErrors=" + validationErrors + ", actions=" + actions + ", additionalAttributes=" + additionalAttributes + "]";
	}

	// =======
	// INNER CLASSES
	// ======
	public class ValidationError {
		private int messageId;
		private Object[] format;

		/**
		 * A null array leaves format null, so hasFormat reports false. Calling with no format
		 * arguments gives an empty array, which still counts as having a format.
		 */
		public ValidationError(int messageId, Object... format) {
			this.messageId = messageId;
			if (format != null) {
				this.format = format;
			}

		}

		/**
		 * @return the messageId
		 */
		public int getMessageId() {
			return messageId;
		}

		/**
		 * @param messageId
		 *            the messageId to set
		 */
		public void setMessageId(int messageId) {
			this.messageId = messageId;
		}

		/**
		 * @return the format
		 */
		public Object[] getFormat() {
			return format;
		}

		/**
		 * @param format
		 *            the format to set
		 */
		public void setFormat(Object[] format) {
			this.format = format;
		}

		public boolean hasFormat() {
			return format != null;
		}

		@Override
		public String toString() {
			return ValidationError.class.getSimpleName() + " [messageId=" + messageId + ", format=" + format + "]";
		}

	}
}
