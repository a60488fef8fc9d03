/*
 * Builds an EmailQuestion from the shared question fields; no email-specific field is read from
 * the JSON.
 */
package com.alrafen.model.builders.checklist.questions;

import com.alrafen.model.checklist.questions.EmailQuestion;

import org.json.JSONObject;

public class EmailQuestionBuilder extends BaseQuestionBuilder {
    public EmailQuestion buildEmailQuestion(JSONObject questionJson) {
        EmailQuestion emailQuestion = new EmailQuestion();

        populateBaseQuestionProperties(emailQuestion, questionJson);

        return emailQuestion;
    }
}
