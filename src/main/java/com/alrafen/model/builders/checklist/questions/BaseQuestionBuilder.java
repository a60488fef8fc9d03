/*
 * Fills the fields common to every checklist question from its JSON object, and is the base class
 * that the typed question builders call into. It reads top-level identity and text fields, asks a
 * QuestionDependencyBuilder for visibility rules and an ActionGroupBuilder for attached actions.
 * It also copies answer constraints from a nested acceptableAnswers object. Both helper builders
 * must be set through the setters before any question is populated.
 */
package com.alrafen.model.builders.checklist.questions;

import com.alrafen.TurnInContext;
import com.alrafen.model.AdditionalAttributes;
import com.alrafen.model.builders.checklist.actions.ActionGroupBuilder;
import com.alrafen.model.checklist.questions.base.BaseQuestion;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseQuestionBuilder {

    private static final String QUESTION_ID_KEY = "id";
    private static final String QUESTION_TYPE_KEY = "questionType";
    private static final String FIELD_NAME_KEY = "fieldName";
    private static final String FIELD_DESC_KEY = "fieldDesc";
    private static final String QUESTION_KEY = "question";
    private static final String ACCEPTABLE_ANSWERS_KEY = "acceptableAnswers";
    private static final String ADDITIONAL_ATTRS_KEY = "additionalAttrs";

    private static final String REQUIRED_KEY = "required";
    private static final String REGULAR_EXPRESSION_KEY = "regularExpression";
    private static final String FORMAT_KEY = "format";
    private static final String MAX_LENGTH_KEY = "maxLength";
    private static final String ANSWER_TYPE_KEY = "answerType";
    private static final String DEFAULT_VALUE_KEY = "defaultValue";
    private static final String DISABLED_KEY = "disabled";

    // actions
    private static final String ACTIONS_KEY = "actions";

    /**
     * Both fields start null, get values only through the setters, and are used on every populate
     * call.
     */
    private ActionGroupBuilder actionGroupBuilder;
    private QuestionDependencyBuilder questionDependencyBuilder;

    public void setQuestionDependencyBuilder(QuestionDependencyBuilder questionDependencyBuilder) {
        this.questionDependencyBuilder = questionDependencyBuilder;
    }

    public void setActionGroupBuilder(ActionGroupBuilder actionGroupBuilder) {
        this.actionGroupBuilder = actionGroupBuilder;
    }

    /**
     * Does nothing when either argument is null. The TurnInContext singleton is consulted on each
     * call, so its configuration manager must already be available.
     */
    public void populateBaseQuestionProperties(BaseQuestion baseQuestion, JSONObject questionJson) {
        if ((baseQuestion != null) && (questionJson != null)) {
            // A missing or non-numeric id becomes 0, and a missing type becomes null.
            baseQuestion.setQuestionId(questionJson.optLong(QUESTION_ID_KEY));
            baseQuestion.setQuestionType(questionJson.optString(QUESTION_TYPE_KEY, null));

            String fieldName = questionJson.optString(FIELD_NAME_KEY, null);
            baseQuestion.setFieldName(fieldName);

            // In the ally configuration a missing description falls back to the field name, so
            // {"fieldName":"odometer"} gives "odometer"; otherwise it stays null.
            if (TurnInContext.getInstance().getConfigurationManager().isAlly()) {
                baseQuestion.setFieldDesc(questionJson.optString(FIELD_DESC_KEY,
                        fieldName));
            } else {
                baseQuestion.setFieldDesc(questionJson
                        .optString(FIELD_DESC_KEY, null));
            }

            baseQuestion.setQuestionText(questionJson.optString(QUESTION_KEY, null));

            // The dependency is null when there is no dependOn object, and the actions are null
            // when there is no actions array.
            baseQuestion.setQuestionDependency(questionDependencyBuilder.buildQuestionDependency(questionJson));

            baseQuestion.setActions(actionGroupBuilder.buildActions(questionJson.optJSONArray(ACTIONS_KEY)));

            // Without this object none of the constraint setters run, and the question keeps its
            // own defaults. With it, every missing entry still overwrites: required and disabled
            // become false, maxLength becomes 0, and the text fields become null.
            JSONObject acceptableAnswersJson = questionJson.optJSONObject(ACCEPTABLE_ANSWERS_KEY);
            if (acceptableAnswersJson != null) {
                baseQuestion.setRequired(acceptableAnswersJson.optBoolean(REQUIRED_KEY));
                baseQuestion.setRegularExpression(acceptableAnswersJson.optString(REGULAR_EXPRESSION_KEY, null));
                baseQuestion.setFormat(acceptableAnswersJson.optString(FORMAT_KEY, null));
                baseQuestion.setMaxLength(acceptableAnswersJson.optInt(MAX_LENGTH_KEY));
                baseQuestion.setAnswerType(acceptableAnswersJson.optString(ANSWER_TYPE_KEY, null));
                baseQuestion.setDefaultValue(acceptableAnswersJson.optString(DEFAULT_VALUE_KEY, null));
                baseQuestion.setDisabled(acceptableAnswersJson.optBoolean(DISABLED_KEY));
            }

            JSONArray additionalAttributesJsonArray = questionJson.optJSONArray(ADDITIONAL_ATTRS_KEY);
            if (additionalAttributesJsonArray != null) {
                baseQuestion.setAdditionalAttributes(new AdditionalAttributes(additionalAttributesJsonArray));
            }
        }
    }

}
