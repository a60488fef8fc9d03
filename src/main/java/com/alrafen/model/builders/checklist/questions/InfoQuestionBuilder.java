/*
 * Builds an InfoQuestion from the shared question fields plus a key and a value read from the
 * question's top level, each null when missing. Unlike the base step, it requires a non-null
 * questionJson.
 */
package com.alrafen.model.builders.checklist.questions;

import com.alrafen.model.checklist.questions.InfoQuestion;

import org.json.JSONObject;

public class InfoQuestionBuilder extends BaseQuestionBuilder {

    private static final String KEY = "key";
    private static final String VALUE = "value";

    public InfoQuestion buildInfoQuestion(JSONObject questionJson) {
        InfoQuestion infoQuestion = new InfoQuestion();

        populateBaseQuestionProperties(infoQuestion, questionJson);

        infoQuestion.setKey(questionJson.optString(KEY, null));
        infoQuestion.setValue(questionJson.optString(VALUE, null));

        return infoQuestion;
    }

}
