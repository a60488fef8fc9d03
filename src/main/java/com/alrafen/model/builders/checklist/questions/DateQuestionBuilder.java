/*
 * Builds a DateQuestion from the shared question fields alone; no date-specific fields are read
 * here.
 */
package com.alrafen.model.builders.checklist.questions;

import com.alrafen.model.checklist.questions.DateQuestion;

import org.json.JSONObject;

public class DateQuestionBuilder extends BaseQuestionBuilder {
    public DateQuestion buildDateQuestion(JSONObject questionJson) {
        DateQuestion dateQuestion = new DateQuestion();

        populateBaseQuestionProperties(dateQuestion, questionJson);

        return dateQuestion;
    }
}
