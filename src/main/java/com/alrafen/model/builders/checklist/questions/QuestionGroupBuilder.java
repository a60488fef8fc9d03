/*
 * Turns a JSON array of question groups into QuestionGroup objects, each with a title, questions
 * built by a QuestionsBuilder, and optional extra attributes. setQuestionsBuilder must be called
 * before building.
 */
package com.alrafen.model.builders.checklist.questions;

import com.alrafen.model.AdditionalAttributes;
import com.alrafen.model.checklist.questions.QuestionGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionGroupBuilder {

    private static final String TITLE_KEY = "title";
    private static final String QUESTIONS_KEY = "questions";
    private static final String ADDITIONAL_ATTRS_KEY = "additionalAttrs";

    private QuestionsBuilder questionsBuilder;

    public void setQuestionsBuilder(QuestionsBuilder questionsBuilder) {
        this.questionsBuilder = questionsBuilder;
    }

    /**
     * Returns null, not an empty list, for a null array. Elements that are not objects are
     * skipped, so the result can be shorter than the input.
     */
    public List<QuestionGroup> buildQuestionGroup(JSONArray parentArrayJson) {
        List<QuestionGroup> questionGroups = null;

        if (parentArrayJson != null) {
            questionGroups = new ArrayList<QuestionGroup>();

            for (int i = 0; i < parentArrayJson.length(); i++) {
                JSONObject questionGroupObject = parentArrayJson.optJSONObject(i);

                if (questionGroupObject != null) {
                    QuestionGroup questionGroup = new QuestionGroup();
                    // A missing title becomes null.
                    questionGroup.setTitle(questionGroupObject.optString(TITLE_KEY, null));

                    // The array is passed on as is, which is null when the key is missing or does
                    // not hold an array.
                    JSONArray questionsJsonArray = questionGroupObject.optJSONArray(QUESTIONS_KEY);
                    questionGroup.setQuestions(questionsBuilder.buildQuestions(questionsJsonArray));

                    JSONArray additionalAttributesJsonArray = questionGroupObject.optJSONArray(ADDITIONAL_ATTRS_KEY);
                    if (additionalAttributesJsonArray != null) {
                        questionGroup.setAdditionalAttributes(new AdditionalAttributes(additionalAttributesJsonArray));
                    }

                    questionGroups.add(questionGroup);
                }
            }
        }

        return questionGroups;
    }
}
