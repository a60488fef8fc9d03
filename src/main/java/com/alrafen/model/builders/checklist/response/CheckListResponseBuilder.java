/*
 * Assembles a CheckListResponse from the root JSON object. It reads the title and context directly
 * and passes sub-parts to three injected builders: question groups, the action group and the
 * answer submissions. The additional attributes are wrapped only when present. All three builders
 * must be set before the first call, since they are used without null checks.
 */
package com.alrafen.model.builders.checklist.response;

import com.alrafen.model.AdditionalAttributes;
import com.alrafen.model.builders.checklist.actions.ActionGroupBuilder;
import com.alrafen.model.builders.checklist.questions.QuestionGroupBuilder;
import com.alrafen.model.checklist.response.CheckListResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckListResponseBuilder {

    private static final String TITLE_KEY = "title";
    private static final String CONTEXT_KEY = "context";
    private static final String QUESTION_GROUPS_KEY = "questionGroups";
    private static final String INVALID_QUESTIONS_KEY = "invalidQuestions";
    private static final String QUESTIONS_TO_CONFIRM_KEY = "questionsToConfirm";
    private static final String ADDITIONAL_ATTRS_KEY = "additionalAttrs";

    private QuestionGroupBuilder questionGroupBuilder;
    private ActionGroupBuilder actionGroupBuilder;
    private AnswerSubmissionBuilder answerSubmissionBuilder;

    public void setQuestionGroupBuilder(QuestionGroupBuilder questionGroupBuilder) {
        this.questionGroupBuilder = questionGroupBuilder;
    }

    public void setActionGroupBuilder(ActionGroupBuilder actionGroupBuilder) {
        this.actionGroupBuilder = actionGroupBuilder;
    }

    public void setAnswerSubmissionBuilder(AnswerSubmissionBuilder answerSubmissionBuilder) {
        this.answerSubmissionBuilder = answerSubmissionBuilder;
    }

    /**
     * Null input gives null. The actions are read from the root's "actions", so any response has
     * an action group.
     */
    public CheckListResponse buildCheckListResponse(JSONObject json) {
        if (json == null) {
            return null;
        }

        CheckListResponse checkListResponse = new CheckListResponse();
        // A missing title stays null because of the null fallback.
        checkListResponse.setTitle(json.optString(TITLE_KEY, null));
        // The context object is stored as raw JSON, not converted into a model type.
        checkListResponse.setContext(json.optJSONObject(CONTEXT_KEY));
        checkListResponse.setQuestionGroups(questionGroupBuilder.buildQuestionGroup(json.optJSONArray(QUESTION_GROUPS_KEY)));
        checkListResponse.setActionGroup(actionGroupBuilder.buildActionGroup(json));
        // The same builder parses both lists. Either one is null when its key is missing and an
        // empty list when its array is empty.
        checkListResponse.setInvalidQuestions(answerSubmissionBuilder.buildAnswerSubmissions(json.optJSONArray(INVALID_QUESTIONS_KEY)));
        checkListResponse.setQuestionsToConfirm(answerSubmissionBuilder.buildAnswerSubmissions(json.optJSONArray(QUESTIONS_TO_CONFIRM_KEY)));

        JSONArray additionalAttributesJsonArray = json.optJSONArray(ADDITIONAL_ATTRS_KEY);
        // When the key is absent, setAdditionalAttributes is never called, so the response keeps
        // whatever default it holds.
        if (additionalAttributesJsonArray != null) {
            checkListResponse.setAdditionalAttributes(new AdditionalAttributes(additionalAttributesJsonArray));
        }

        return checkListResponse;
    }
}
