/*
 * Holds one option of a selection question: a string id and value, the id of a linked comments
 * question, and a default flag. It has plain accessors and a toString that lists every field.
 */
package com.alrafen.model.checklist.questions.selection;

public class SelectionQuestionChoice {

    private String choiceId;
    private String value;
    /**
     * This is an int, so it reads 0 when it was never set.
     */
    private int additionalCommentsQuestionId;
    /**
     * Reads false unless it is set explicitly.
     */
    private boolean defaultChoice;

    public String getChoiceId() {
        return choiceId;
    }

    public void setChoiceId(String choiceId) {
        this.choiceId = choiceId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getAdditionalCommentsQuestionId() {
        return additionalCommentsQuestionId;
    }

    public void setAdditionalCommentsQuestionId(int additionalCommentsQuestionId) {
        this.additionalCommentsQuestionId = additionalCommentsQuestionId;
    }

    public boolean isDefaultChoice() {
        return defaultChoice;
    }

    public void setDefaultChoice(boolean defaultChoice) {
        // Nothing here stops more than one choice in a list from being flagged as the default.
        this.defaultChoice = defaultChoice;
    }

    @Override
    public String toString() {
        return "SelectionQuestionChoice [choiceId=" + choiceId + ", value=" + value + ", additionalCommentsQuestionId="
                + additionalCommentsQuestionId + ", defaultChoice=" + defaultChoice + "]";
    }

}
