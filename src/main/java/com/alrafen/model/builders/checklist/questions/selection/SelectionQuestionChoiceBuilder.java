/*
 * Turns JSON choice objects into SelectionQuestionChoice objects. buildSelectionQuestionChoices
 * walks an array and calls buildSelectionQuestionChoice for each entry, dropping entries that are
 * not objects.
 */
package com.alrafen.model.builders.checklist.questions.selection;

import com.alrafen.model.checklist.questions.selection.SelectionQuestionChoice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectionQuestionChoiceBuilder {

    private static final String ID_KEY = "id";
    private static final String VALUE_KEY = "value";
    private static final String ADDITIONAL_COMMENTS_QUESTION_ID_KEY = "additionalCommentsQuestionId";
    private static final String DEFAULT_CHOICE_KEY = "defaultChoice";

    public SelectionQuestionChoice buildSelectionQuestionChoice(JSONObject source) {
        // Null in gives null out, which the list builder uses to skip non-object entries.
        if (source == null) {
            return null;
        }

        SelectionQuestionChoice choice = new SelectionQuestionChoice();
        // With null as the fallback, a missing id or value stays null instead of becoming an empty
        // string.
        choice.setChoiceId(source.optString(ID_KEY, null));
        choice.setValue(source.optString(VALUE_KEY, null));
        // optInt gives 0 when the key is missing or not numeric, and optBoolean gives false when
        // it is missing.
        choice.setAdditionalCommentsQuestionId(source.optInt(ADDITIONAL_COMMENTS_QUESTION_ID_KEY));
        choice.setDefaultChoice(source.optBoolean(DEFAULT_CHOICE_KEY));

        return choice;
    }

    public List<SelectionQuestionChoice> buildSelectionQuestionChoices(JSONArray source) {
        // A null array gives null, not an empty list. An empty array gives an empty list.
        if (source == null) {
            return null;
        }

        List<SelectionQuestionChoice> choices = new ArrayList<SelectionQuestionChoice>();

        for (int i = 0; i < source.length(); i++) {
            SelectionQuestionChoice choice = buildSelectionQuestionChoice(source.optJSONObject(i));
            if (choice != null) {
                choices.add(choice);
            }
        }

        return choices;
    }
}
