/*
 * Builds a PositiveNumericQuestion by filling only the shared question fields; no sign constraint
 * is read from the JSON here.
 */
package com.alrafen.model.builders.checklist.questions;

import com.alrafen.model.checklist.questions.PositiveNumericQuestion;

import org.json.JSONObject;

public class PositiveNumericQuestionBuilder extends BaseQuestionBuilder {

    public PositiveNumericQuestion buildPositiveNumericQuestion(JSONObject questionJson) {
        PositiveNumericQuestion positiveNumericQuestion = new PositiveNumericQuestion();

        populateBaseQuestionProperties(positiveNumericQuestion, questionJson);

        return positiveNumericQuestion;
    }

}
