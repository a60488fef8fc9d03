/*
 * Builds a TextQuestion from JSON with only the shared base properties, since a text question adds
 * no fields of its own.
 */
package com.alrafen.model.builders.checklist.questions;

import com.alrafen.model.checklist.questions.TextQuestion;

import org.json.JSONObject;

public class TextQuestionBuilder extends BaseQuestionBuilder {

    public TextQuestion buildTextQuestion(JSONObject questionJson) {
        TextQuestion textQuestion = new TextQuestion();

        populateBaseQuestionProperties(textQuestion, questionJson);

        return textQuestion;
    }

}
