/*
 * Turns JSON answer/message pairs into AnswerSubmission objects. The list method calls the
 * single-object method per entry and keeps only the non-null results.
 */
package com.alrafen.model.builders.checklist.response;

import com.alrafen.model.checklist.response.AnswerSubmission;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnswerSubmissionBuilder {

    private static final String ANSWER_KEY = "answer";
    private static final String MESSAGE_KEY = "message";

    public AnswerSubmission buildAnswerSubmission(JSONObject source) {
        if (source == null) {
            return null;
        }

        AnswerSubmission answerSubmission = new AnswerSubmission();
        // Passing null as the fallback leaves a missing answer or message null rather than empty.
        answerSubmission.setAnswer(source.optString(ANSWER_KEY, null));
        answerSubmission.setMessage(source.optString(MESSAGE_KEY, null));

        return answerSubmission;
    }

    public List<AnswerSubmission> buildAnswerSubmissions(JSONArray source) {
        // Null in gives null, so a response without the array keeps null, not an empty list.
        if (source == null) {
            return null;
        }

        List<AnswerSubmission> answerSubmissions = new ArrayList<AnswerSubmission>();

        for (int i = 0; i < source.length(); i++) {
            // A non-object entry reaches buildAnswerSubmission as null and is skipped.
            AnswerSubmission answerSubmission = buildAnswerSubmission(source.optJSONObject(i));
            if (answerSubmission != null) {
                answerSubmissions.add(answerSubmission);
            }
        }

        return answerSubmissions;
    }
}
