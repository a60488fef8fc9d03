/*
 * Builds an ESignatureQuestion by filling only the fields every question shares; the JSON carries
 * nothing signature-specific that is read.
 */
package com.alrafen.model.builders.checklist.questions;

import com.alrafen.model.checklist.questions.ESignatureQuestion;

import org.json.JSONObject;

public class ESignatureQuestionBuilder extends BaseQuestionBuilder {
    public ESignatureQuestion buildESignatureQuestion(JSONObject questionJson) {
        ESignatureQuestion eSignatureQuestion = new ESignatureQuestion();

        populateBaseQuestionProperties(eSignatureQuestion, questionJson);

        return eSignatureQuestion;
    }
}
