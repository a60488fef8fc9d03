/*
 * Builds a NumericQuestion from the shared question fields only; numeric limits come from
 * acceptableAnswers in the base step.
 */
package com.alrafen.model.builders.checklist.questions;

import com.alrafen.model.checklist.questions.NumericQuestion;

import org.json.JSONObject;

public class NumericQuestionBuilder extends BaseQuestionBuilder {

    public NumericQuestion buildNumericQuestion(JSONObject questionJson) {
        NumericQuestion numericQuestion = new NumericQuestion();

        populateBaseQuestionProperties(numericQuestion, questionJson);

        return numericQuestion;
    }

}
