/*
 * Turns a JSON array of checklist questions into question objects, one type-specific builder per
 * questionType. buildQuestions walks the array and passes each object entry to buildQuestion,
 * which switches on the type and delegates. Every builder comes in through a setter, and none has
 * a default. The builders must therefore be injected before buildQuestions reaches a question of
 * their type.
 */
package com.alrafen.model.builders.checklist.questions;

import com.alrafen.model.builders.checklist.questions.selection.SelectionQuestionBuilder;
import com.alrafen.model.checklist.questions.base.BaseQuestion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds each question with the builder of its "questionType".
 */
public class QuestionsBuilder {

    private static final String QUESTION_TYPE_KEY = "questionType";

    /**
     * Null until its setter runs. buildQuestion calls whichever builder the type selects without a
     * null check.
     */
    private AlphaNumericQuestionBuilder alphaNumericQuestionBuilder;
    private DateQuestionBuilder dateQuestionBuilder;
    private EmailQuestionBuilder emailQuestionBuilder;
    private ESignatureQuestionBuilder eSignatureQuestionBuilder;
    private InfoQuestionBuilder infoQuestionBuilder;
    private NumericQuestionBuilder numericQuestionBuilder;
    private PositiveNumericQuestionBuilder positiveNumericQuestionBuilder;
    private PhoneQuestionBuilder phoneQuestionBuilder;
    private SelectionQuestionBuilder selectionQuestionBuilder;
    private TextQuestionBuilder textQuestionBuilder;

    public void setAlphaNumericQuestionBuilder(AlphaNumericQuestionBuilder alphaNumericQuestionBuilder) {
        this.alphaNumericQuestionBuilder = alphaNumericQuestionBuilder;
    }

    public void setDateQuestionBuilder(DateQuestionBuilder dateQuestionBuilder) {
        this.dateQuestionBuilder = dateQuestionBuilder;
    }

    public void setEmailQuestionBuilder(EmailQuestionBuilder emailQuestionBuilder) {
        this.emailQuestionBuilder = emailQuestionBuilder;
    }

    public void seteSignatureQuestionBuilder(ESignatureQuestionBuilder eSignatureQuestionBuilder) {
        this.eSignatureQuestionBuilder = eSignatureQuestionBuilder;
    }

    public void setInfoQuestionBuilder(InfoQuestionBuilder infoQuestionBuilder) {
        this.infoQuestionBuilder = infoQuestionBuilder;
    }

    public void setNumericQuestionBuilder(NumericQuestionBuilder numericQuestionBuilder) {
        this.numericQuestionBuilder = numericQuestionBuilder;
    }

    public void setPositiveNumericQuestionBuilder(PositiveNumericQuestionBuilder positiveNumericQuestionBuilder) {
        this.positiveNumericQuestionBuilder = positiveNumericQuestionBuilder;
    }

    public void setPhoneQuestionBuilder(PhoneQuestionBuilder phoneQuestionBuilder) {
        this.phoneQuestionBuilder = phoneQuestionBuilder;
    }

    public void setSelectionQuestionBuilder(SelectionQuestionBuilder selectionQuestionBuilder) {
        this.selectionQuestionBuilder = selectionQuestionBuilder;
    }

    public void setTextQuestionBuilder(TextQuestionBuilder textQuestionBuilder) {
        this.textQuestionBuilder = textQuestionBuilder;
    }

    /**
     * Returns null for a null array. Entries that are not objects, or of an unknown type, are
     * skipped.
     */
    public List<BaseQuestion> buildQuestions(JSONArray questionsJsonArray) {
        // Callers can tell an absent array (null) from an empty one (an empty list).
        if (questionsJsonArray == null) {
            return null;
        }

        List<BaseQuestion> questions = new ArrayList<BaseQuestion>();

        for (int i = 0; i < questionsJsonArray.length(); i++) {
            // optJSONObject gives null for an entry that is not a JSON object, and buildQuestion
            // turns that null into a skipped entry.
            BaseQuestion question = buildQuestion(questionsJsonArray.optJSONObject(i));
            // Null from an unknown type or a non-object entry is dropped, so the list can be
            // shorter than the array. For example, three entries with types TEXT, FOO and DATE
            // give two questions.
            if (question != null) {
                questions.add(question);
            }
        }

        return questions;
    }

    private BaseQuestion buildQuestion(JSONObject questionJson) {
        if (questionJson == null) {
            return null;
        }

        // The match is exact and case-sensitive. A missing questionType matches no case and falls
        // to default, as does a lower-case "text".
        switch (questionJson.optString(QUESTION_TYPE_KEY)) {
            case "ALPHANUMERIC": return alphaNumericQuestionBuilder.buildAlphaNumericQuestion(questionJson);
            case "NUMERIC": return numericQuestionBuilder.buildNumericQuestion(questionJson);
            case "POSITIVE_NUMERIC": return positiveNumericQuestionBuilder.buildPositiveNumericQuestion(questionJson);
            case "PHONE": return phoneQuestionBuilder.buildPhoneQuestion(questionJson);
            case "EMAIL": return emailQuestionBuilder.buildEmailQuestion(questionJson);
            case "DATE": return dateQuestionBuilder.buildDateQuestion(questionJson);
            case "ESIGNATURE": return eSignatureQuestionBuilder.buildESignatureQuestion(questionJson);
            case "INFO": return infoQuestionBuilder.buildInfoQuestion(questionJson);
            case "TEXT": return textQuestionBuilder.buildTextQuestion(questionJson);
            // All four selection types go to one builder, which reads questionType again to pick
            // the selection mode.
            case "CHECK":
            case "YES_NO":
            case "MULTIPLE":
            case "MULTIPLE_SINGLE_SELECT": return selectionQuestionBuilder.buildSelectionQuestion(questionJson);
            default: return null;
        }
    }
}
