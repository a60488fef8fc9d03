/*
 * Models a checklist question answered by choosing among options, adding a selection mode and a
 * list of choices to BaseQuestion. isValid runs the base check first, then fails on the first
 * recorded answer whose value is null and adds a required-field error for it. hasAnswer treats
 * CHECK mode as always answered, and isDependencyValid always passes.
 */
package com.alrafen.model.checklist.questions.selection;

import com.alrafen.R;
import com.alrafen.model.checklist.questions.base.BaseQuestion;
import com.alrafen.model.checklist.questions.base.QuestionAnswer;

import java.util.List;

public class SelectionQuestion extends BaseQuestion {

    private SelectionMode selectionMode;
    private List<SelectionQuestionChoice> choices;

    public enum SelectionMode {
        CHECK, YES_NO, MULTIPLE, MULTIPLE_SINGLE_SELECT;
    }

    public SelectionMode getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
    }

    public List<SelectionQuestionChoice> getChoices() {
        return choices;
    }

    public void setChoices(List<SelectionQuestionChoice> choices) {
        this.choices = choices;
    }

    @Override
    public boolean isValid() {
        if(!super.isValid()){
            return false;
        }
        // A null answer list counts as valid. Only answers that are present but hold a null value
        // fail, and the loop stops after adding one error.
        if (this.getAnswers() != null) { // user responded to question
            for (QuestionAnswer answer : this.getAnswers()) {
                if (answer.getAnswer() == null) {
                    addValidationError(R.string.requiredField, getFieldDesc());
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean hasAnswer() {
        // Calling equals on the constant keeps a null selectionMode from throwing. A null mode
        // falls through to the base rule.
        if (SelectionMode.CHECK.equals(this.selectionMode)) {
            return true;
        }
        return super.hasAnswer();
    }

    @Override
    public String toString() {
        return "SelectionQuestion [selectionMode=" + selectionMode + ", choices=" + choices + ", toString()=" + super.toString() + "]";
    }

    @Override
    public boolean isDependencyValid(BaseQuestion dependentOn) {
        // Returns true whatever dependentOn holds, even null, so no dependency can make this
        // question invalid.
        return true;
    }

}
