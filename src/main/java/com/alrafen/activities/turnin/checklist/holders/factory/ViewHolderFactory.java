/*
 * Maps checklist questions and question groups to view holders, each built on a freshly inflated
 * layout with no parent. createQuestionHolder picks the holder by the question's runtime type,
 * testing date, alphanumeric, info, text, e-signature and selection in that order. Date,
 * alphanumeric and info questions go to LookAndFeel.setStyleAlignment, and the text and
 * e-signature layouts depend on isAlly() from TurnInContext's configuration manager. Each group
 * method inflates one fixed layout, and CheckListActivity calls these while building its screen,
 * skipping any null result.
 */
package com.alrafen.activities.turnin.checklist.holders.factory;

import android.content.Context;
import android.view.LayoutInflater;

import com.alrafen.R;
import com.alrafen.TurnInContext;
import com.alrafen.activities.turnin.checklist.holders.BaseQuestionHolder;
import com.alrafen.activities.turnin.checklist.holders.BaseViewHolder;
import com.alrafen.activities.turnin.checklist.holders.CheckSelectionQuestionHolder;
import com.alrafen.activities.turnin.checklist.holders.ESignatureQuestionHolder;
import com.alrafen.activities.turnin.checklist.holders.ExpandableGroupHolder;
import com.alrafen.activities.turnin.checklist.holders.RetailPriceGroupHolder;
import com.alrafen.activities.turnin.checklist.holders.SelectionQuestionHolder;
import com.alrafen.activities.turnin.checklist.holders.SmartPriceGroupHolder;
import com.alrafen.activities.turnin.checklist.holders.TextQuestionHolder;
import com.alrafen.activities.turnin.checklist.holders.TitleViewHolder;
import com.alrafen.activities.turnin.checklist.holders.YesNoSelectionQuestionHolder;
import com.alrafen.model.checklist.questions.AlphaNumericQuestion;
import com.alrafen.model.checklist.questions.DateQuestion;
import com.alrafen.model.checklist.questions.ESignatureQuestion;
import com.alrafen.model.checklist.questions.InfoQuestion;
import com.alrafen.model.checklist.questions.QuestionGroup;
import com.alrafen.model.checklist.questions.TextQuestion;
import com.alrafen.model.checklist.questions.base.BaseQuestion;
import com.alrafen.model.checklist.questions.selection.SelectionQuestion;
import com.alrafen.utils.LookAndFeel;

/**
 * Makes the view holder of each checklist question and question group, with the brand's layout.
 */
public class ViewHolderFactory {

    public TitleViewHolder createTitleViewHolder(String title, LayoutInflater inflater) {
        // Inflating with a null root ignores the layout's root layout_* attributes;
        // CheckListActivity adds this view without its own params.
        return new TitleViewHolder(title, inflater.inflate(R.layout.title_holder_view_layout, null));
    }

    /**
     * Returns null for a question type that has no holder.
     */
    public BaseQuestionHolder createQuestionHolder(BaseQuestion question, LayoutInflater inflater, float density) {
        // Read on every call, but used only by the text and e-signature branches.
        boolean ally = TurnInContext.getInstance().getConfigurationManager().isAlly();
        // The first instanceof that matches decides, so a question type that extends another
        // listed type must be tested before it.
        if (question instanceof DateQuestion) {
            return LookAndFeel.setStyleAlignment((DateQuestion) question, inflater, density);
        } else if (question instanceof AlphaNumericQuestion) {
            return LookAndFeel.setStyleAlignment((AlphaNumericQuestion) question, inflater, density);
        } else if (question instanceof InfoQuestion) {
            return LookAndFeel.setStyleAlignment((InfoQuestion) question, inflater, density);
        } else if (question instanceof TextQuestion) {
            int layout = ally ? R.layout.text_group_view_special_layout : R.layout.text_holder_view_layout;
            return new TextQuestionHolder((TextQuestion) question, inflater.inflate(layout, null), density);
        } else if (question instanceof ESignatureQuestion) {
            int layout = ally ? R.layout.esignature_holder_view_special_layout : R.layout.esignature_holder_view_layout;
            return new ESignatureQuestionHolder((ESignatureQuestion) question, inflater.inflate(layout, null), density);
        } else if (question instanceof SelectionQuestion) {
            SelectionQuestion selectionQuestion = (SelectionQuestion) question;
            // A question without a selection mode gets no holder; a switch on a null enum would
            // throw NullPointerException.
            if (selectionQuestion.getSelectionMode() == null) {
                return null;
            }
            // CHECK and YES_NO get their own holders; every other mode gets the plain selection
            // holder.
            switch (selectionQuestion.getSelectionMode()) {
                case CHECK:
                    return new CheckSelectionQuestionHolder(selectionQuestion, inflater.inflate(R.layout.check_selection_holder_view_layout, null), density);
                case YES_NO:
                    return new YesNoSelectionQuestionHolder(selectionQuestion, inflater.inflate(R.layout.yes_no_holder_view_layout, null), density);
                default:
                    return new SelectionQuestionHolder(selectionQuestion, inflater.inflate(R.layout.selection_holder_view_layout, null), density);
            }
        }
        // Any other question type yields null, and the activity then leaves that question out.
        return null;
    }

    public BaseViewHolder createExpandableGroupHolder(QuestionGroup group, LayoutInflater inflater, float density) {
        // The expandable holder also receives the inflater, alongside its own inflated view and
        // the density.
        return new ExpandableGroupHolder(group, inflater.inflate(R.layout.expandable_group_holder_view_special_layout, null), inflater, density);
    }

    public BaseViewHolder createSmartPriceGroupHolder(QuestionGroup group, Context context) {
        // The inflater is built from the given context, and the holder takes that context in place
        // of a display density.
        return new SmartPriceGroupHolder(group, LayoutInflater.from(context).inflate(R.layout.smart_price_group_holder_view_special_layout, null), context);
    }

    public BaseViewHolder createRetailPriceGroupHolder(QuestionGroup group, LayoutInflater inflater, float density) {
        return new RetailPriceGroupHolder(group, inflater.inflate(R.layout.retail_price_group_holder_view_special_layout, null), density);
    }
}
