/*
 * Builds an AlphaNumericQuestion from the fields shared by all questions only, so the inherited
 * dependency and action builders must be set first.
 */
package com.alrafen.model.builders.checklist.questions;

import com.alrafen.model.checklist.questions.AlphaNumericQuestion;

import org.json.JSONObject;

public class AlphaNumericQuestionBuilder extends BaseQuestionBuilder {

    public AlphaNumericQuestion buildAlphaNumericQuestion(JSONObject questionJson) {
        AlphaNumericQuestion alphaNumericQuestion = new AlphaNumericQuestion();

        populateBaseQuestionProperties(alphaNumericQuestion, questionJson);

        return alphaNumericQuestion;
    }

}
