/*
 * Builds a PhoneQuestion from the fields shared by all questions; nothing phone-specific is read.
 */
package com.alrafen.model.builders.checklist.questions;

import com.alrafen.model.checklist.questions.PhoneQuestion;

import org.json.JSONObject;

public class PhoneQuestionBuilder extends BaseQuestionBuilder {

    public PhoneQuestion buildPhoneQuestion(JSONObject questionJson) {
        PhoneQuestion phoneQuestion = new PhoneQuestion();

        populateBaseQuestionProperties(phoneQuestion, questionJson);

        return phoneQuestion;
    }

}
