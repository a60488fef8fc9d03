/*
 * Builds a SelectionQuestion from JSON: base properties first, then the selection mode taken from
 * questionType, then the choices list, which it hands to the injected choice builder.
 */
package com.alrafen.model.builders.checklist.questions.selection;

import com.alrafen.model.builders.checklist.questions.BaseQuestionBuilder;
import com.alrafen.model.checklist.questions.selection.SelectionQuestion;
import com.alrafen.model.checklist.questions.selection.SelectionQuestion.SelectionMode;

import org.json.JSONObject;

public class SelectionQuestionBuilder extends BaseQuestionBuilder {

    private static final String QUESTION_TYPE_KEY = "questionType";
    private static final String ACCEPTABLE_ANSWERS_KEY = "acceptableAnswers";
    private static final String CHOICES_KEY = "choices";

    /**
     * Must be set before a question with an acceptableAnswers object is built. It is used without
     * a null check.
     */
    private SelectionQuestionChoiceBuilder selectionQuestionChoiceBuilder;

    public void setSelectionQuestionChoiceBuilder(SelectionQuestionChoiceBuilder selectionQuestionChoiceBuilder) {
        this.selectionQuestionChoiceBuilder = selectionQuestionChoiceBuilder;
    }

    /**
     * The selection mode is the question type; the choices sit in acceptableAnswers.
     */
    public SelectionQuestion buildSelectionQuestion(JSONObject questionJson) {
        SelectionQuestion selectionQuestion = new SelectionQuestion();

        populateBaseQuestionProperties(selectionQuestion, questionJson);

        String questionType = questionJson.optString(QUESTION_TYPE_KEY);
        // Compares questionType with each SelectionMode constant's name, exactly and
        // case-sensitively. If no name matches, setSelectionMode is never called, and the mode
        // stays as the new question left it.
        for (SelectionMode selectionMode : SelectionMode.values()) {
            if (selectionMode.name().equals(questionType)) {
                selectionQuestion.setSelectionMode(selectionMode);
            }
        }

        // Without an acceptableAnswers object, choices are never set. An acceptableAnswers object
        // with no choices array sets the choices to null, because the choice builder returns null
        // for a null array.
        JSONObject acceptableAnswersJson = questionJson.optJSONObject(ACCEPTABLE_ANSWERS_KEY);
        if (acceptableAnswersJson != null) {
            selectionQuestion.setChoices(selectionQuestionChoiceBuilder.buildSelectionQuestionChoices(acceptableAnswersJson.optJSONArray(CHOICES_KEY)));
        }

        return selectionQuestion;
    }
}
