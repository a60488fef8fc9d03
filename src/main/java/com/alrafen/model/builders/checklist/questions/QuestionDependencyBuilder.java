/*
 * Reads a question's optional dependOn object into a QuestionDependency. The result names the
 * question depended on, how it depends on it, and the values involved. BaseQuestionBuilder calls
 * it with the whole question object.
 */
package com.alrafen.model.builders.checklist.questions;

import com.alrafen.model.checklist.questions.base.QuestionDependency;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionDependencyBuilder {

    private static final String DEPEND_ON_KEY = "dependOn";
    private static final String QUESTION_ID_KEY = "questionId";
    private static final String TYPE_KEY = "type";
    private static final String VALUES_KEY = "values";

    private static final String VALUES_MATCH_TYPE = "VALUE_MATCH";
    private static final String INVISIBLE_TYPE = "INVISIBLE";
    private static final String VISIBLE_TYPE = "VISIBLE";

    /**
     * Returns null when the question object is null or has no dependOn object.
     */
    public QuestionDependency buildQuestionDependency(JSONObject questionJson) {
        QuestionDependency result = null;

        if (questionJson != null) {
            JSONObject dependOnJson = questionJson.optJSONObject(DEPEND_ON_KEY);
            if (dependOnJson != null) {
                result = new QuestionDependency();

                // A missing or non-numeric questionId becomes 0.
                result.setQuestionId(dependOnJson.optLong(QUESTION_ID_KEY));

                // The type text must match one of the three constants exactly, case included. Any
                // other type, or a missing one, leaves the dependency type unset.
                String type = dependOnJson.optString(TYPE_KEY, null);
                if (VALUES_MATCH_TYPE.equals(type)) {
                    result.setDependencyType(QuestionDependency.QuestionDependencyType.VALUE_MATCH);
                } else if (INVISIBLE_TYPE.equals(type)) {
                    result.setDependencyType(QuestionDependency.QuestionDependencyType.INVISIBLE);
                } else if (VISIBLE_TYPE.equals(type)) {
                    result.setDependencyType(QuestionDependency.QuestionDependencyType.VISIBLE);
                }

                // Values are copied as raw JSON values, so strings, numbers, booleans, nested JSON
                // and JSON null all pass through unchanged; without an array the values stay
                // unset. For {"questionId":12,"type":"VISIBLE","values":["Y",1]} the result has
                // question 12, type VISIBLE and values "Y" and 1.
                JSONArray valuesJsonArray = dependOnJson.optJSONArray(VALUES_KEY);
                if (valuesJsonArray != null) {
                    List<Object> values = new ArrayList<Object>();
                    for (int i = 0; i < valuesJsonArray.length(); i++) {
                        values.add(valuesJsonArray.opt(i));
                    }

                    result.setValues(values);
                }
            }
        }

        return result;
    }

}
