/*
 * Describes one checklist step: its title, a JSON context, question groups, an action group,
 * submissions that failed validation or need confirmation, and extra attributes. Question lookups
 * flatten the groups into a new list on every call and search that list in order. The two
 * submission lists drive needsValidation and needsConfirmation, and a pair of message builders
 * turns them into either a list of messages or one string joined by newlines. Vehicle and
 * signature flags read the attributes or the groups and return false when those are null.
 */
package com.alrafen.model.checklist.response;

import android.text.TextUtils;

import com.alrafen.model.AdditionalAttributes;
import com.alrafen.model.checklist.actions.Action;
import com.alrafen.model.checklist.actions.ActionGroup;
import com.alrafen.model.checklist.questions.QuestionGroup;
import com.alrafen.model.checklist.questions.base.BaseQuestion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CheckListResponse {

    /**
     * This is the context key that getStepName reads.
     */
    private static final String STEP = "step";
    private String title;
    private JSONObject context;
    private List<QuestionGroup> questionGroups;
    private ActionGroup actionGroup;
    /**
     * A null list and an empty list both mean that nothing needs validation.
     */
    private List<AnswerSubmission> invalidQuestions;
    private List<AnswerSubmission> questionsToConfirm;
    private AdditionalAttributes additionalAttributes;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public JSONObject getContext() {
        return context;
    }

    public void setContext(JSONObject context) {
        this.context = context;
    }

    public List<QuestionGroup> getQuestionGroups() {
        return questionGroups;
    }

    public void setQuestionGroups(List<QuestionGroup> questionGroups) {
        this.questionGroups = questionGroups;
    }

    public ActionGroup getActionGroup() {
        return actionGroup;
    }

    public void setActionGroup(ActionGroup actionGroup) {
        this.actionGroup = actionGroup;
    }

    public List<AnswerSubmission> getInvalidQuestions() {
        return invalidQuestions;
    }

    public void setInvalidQuestions(List<AnswerSubmission> invalidQuestions) {
        this.invalidQuestions = invalidQuestions;
    }

    public List<AnswerSubmission> getQuestionsToConfirm() {
        return questionsToConfirm;
    }

    public void setQuestionsToConfirm(List<AnswerSubmission> questionsToConfirm) {
        this.questionsToConfirm = questionsToConfirm;
    }

    public void setAdditionalAttributes(AdditionalAttributes additionalAttributes) {
        this.additionalAttributes = additionalAttributes;
    }

    public AdditionalAttributes getAdditionalAttributes() {
        return additionalAttributes;
    }

    /**
     * Concatenates the groups' questions in group order into a fresh list. A null group list or a
     * null question list inside a group is skipped, so the result is empty rather than null.
     */
    public List<BaseQuestion> getAllQuestions() {
        List<BaseQuestion> result = new ArrayList<>();
        if (questionGroups != null) {
            for (QuestionGroup group : questionGroups) {
                if (group.getQuestions() != null) {
                    result.addAll(group.getQuestions());
                }
            }
        }
        return result;
    }

    /**
     * Returns the first question whose id equals questionId, or null when none matches. If ids
     * repeat, the earliest group wins.
     */
    public BaseQuestion getQuestion(long questionId) {
        List<BaseQuestion> questions = getAllQuestions();
        if (questions != null) {
            for (BaseQuestion baseQuestion : questions) {
                if (baseQuestion.getQuestionId() == questionId) {
                    return baseQuestion;
                }
            }
        }
        return null;
    }

    /**
     * Matching ignores case, so "Mileage" finds a question whose field name is "mileage". A null
     * fieldName returns null at once, and a question with a null field name never matches.
     */
    public BaseQuestion getQuestion(String fieldName) {
        if (fieldName == null) {
            return null;
        }
        List<BaseQuestion> questions = getAllQuestions();
        if (questions != null) {
            for (BaseQuestion baseQuestion : questions) {
                if (fieldName.equalsIgnoreCase(baseQuestion.getFieldName())) {
                    return baseQuestion;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when there is no action group; otherwise ActionGroup handles the index.
     */
    public Action getAction(int index) {
        if (actionGroup == null) {
            return null;
        } else {
            return actionGroup.getAction(index);
        }
    }

    public boolean needsValidation() {
        return invalidQuestions != null && invalidQuestions.size() > 0;
    }

    public boolean needsConfirmation() {
        return questionsToConfirm != null && questionsToConfirm.size() > 0;
    }

    /**
     * Adds one entry per submission, including null or empty messages, unlike the string form.
     */
    public List<String> getInvalidMessages() {
        return buildMessages(invalidQuestions);
    }

    public String getInvalidMessagesAsString() {
        return buildMessagesAsString(invalidQuestions);
    }

    public List<String> getConfirmationMessages() {
        return buildMessages(questionsToConfirm);
    }

    public String getConfirmationMessagesAsString() {
        return buildMessagesAsString(questionsToConfirm);
    }

    private List<String> buildMessages(List<AnswerSubmission> list) {
        List<String> msgs = new ArrayList<String>();
        if (list != null) {
            for (AnswerSubmission q : list) {
                msgs.add(q.getMessage());
            }
        }
        return msgs;
    }

    /**
     * Skips null or empty messages and ends each message it keeps with a newline. For example,
     * "A", "" and "B" give "A\nB\n", and a null list gives "".
     */
    private String buildMessagesAsString(List<AnswerSubmission> list) {
        StringBuilder buildIt = new StringBuilder();
        if (list != null) {
            for (AnswerSubmission q : list) {
                if (!TextUtils.isEmpty(q.getMessage())) {
                    buildIt.append(q.getMessage());
                    buildIt.append("\n");
                }
            }
        }
        return buildIt.toString();
    }

    /**
     * With a context present, optString returns the "step" value, or an empty string when the key
     * is missing. "Unknown" comes back only when the context itself is null.
     */
    public String getStepName() {
        if (context != null) {
            return context.optString(STEP);
        }
        return "Unknown";
    }

    /**
     * With no attributes this returns false; otherwise it reads the "grounded" attribute as a
     * boolean.
     */
    public boolean wasVehicleGrounded() {
        if (additionalAttributes == null) {
            return false;
        }
        return additionalAttributes.getAttributeAsBoolean("grounded");
    }

    public boolean willVehicleBeGround() {
        if (additionalAttributes == null) {
            return false;
        }
        return additionalAttributes.getAttributeAsBoolean("willBeGrounded");
    }

    /**
     * Returns a boxed Boolean, and the false default is autoboxed.
     */
    public Boolean earlyTermOfCaNy() {
        if (additionalAttributes == null) {
            return false;
        }
        return additionalAttributes.getAttributeAsBoolean("earlyTermOfCaNy");
    }

    /**
     * Returns true at the first group that reports a required signature. A null group list gives
     * false.
     */
    public boolean hasRequiredSignature() {
        if (questionGroups == null) {
            return false;
        }
        for (QuestionGroup questionGroup : questionGroups) {
            if (questionGroup.hasRequiredSignature()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return CheckListResponse.class.getSimpleName() + " [title=" + title + ", context=" + context + ", questionGroups="
                + questionGroups + ", actionGroup=" + actionGroup + ", invalidQuestions=" + invalidQuestions + ", questionsToConfirm="
                + questionsToConfirm + ", additionalAttributes=" + additionalAttributes + "]";
    }

}
