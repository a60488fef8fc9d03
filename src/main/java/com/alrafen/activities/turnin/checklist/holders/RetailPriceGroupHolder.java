/*
 * Shows a group's first two questions as price and description text, taking index 0 as the price
 * and index 1 as the description. If the group has fewer than two questions, or either one is not
 * a TextQuestion, the constructor returns early, leaving every view field null and skipping the
 * style step. The getters then expose the views and the additional attributes of the group and of
 * each question.
 */
package com.alrafen.activities.turnin.checklist.holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrafen.R;
import com.alrafen.model.AdditionalAttributes;
import com.alrafen.model.checklist.questions.QuestionGroup;
import com.alrafen.model.checklist.questions.TextQuestion;
import com.alrafen.model.checklist.questions.base.BaseQuestion;
import com.alrafen.utils.LookAndFeel;

import java.util.List;

public class RetailPriceGroupHolder extends BaseViewHolder {
  private QuestionGroup questionGroup;
  private TextView textViewDescription;
  private TextView textViewPrice;
  private LinearLayout borderReceiverView;


  public RetailPriceGroupHolder(final QuestionGroup questionGroup, final View view, final float densityScale) {
    super(view);
    this.questionGroup = questionGroup;

    List<BaseQuestion> questions = questionGroup.getQuestions();
    // Checks the size before indexing, so a short group returns instead of throwing.
    if (questions.size() < 2 || !(questions.get(0) instanceof TextQuestion) || !(questions.get(1) instanceof TextQuestion)) {
      return;
    }
    textViewPrice = (TextView) view.findViewById(R.id.textViewPrice);
    textViewDescription = (TextView) view.findViewById(R.id.textViewDescription);

    TextQuestion priceQuestion = (TextQuestion) questionGroup.getQuestions().get(0);
    TextQuestion descriptionQuestion = (TextQuestion) questionGroup.getQuestions().get(1);

    textViewPrice.setText(priceQuestion.getText());
    textViewDescription.setText(descriptionQuestion.getText());

    borderReceiverView = (LinearLayout)view.findViewById(R.id.borderReceiverView);
    LookAndFeel.setStyle(this, densityScale);
  }

  public TextView getTextViewDescription() {
    return textViewDescription;
  }

  public TextView getTextViewPrice() {
    return textViewPrice;
  }

  public LinearLayout getBorderReceiverView() {
    return borderReceiverView;
  }

  public AdditionalAttributes getGroupAdditionalAttributes() {
    return questionGroup.getAdditionalAttributes();
  }

  /**
   * This getter and the next one assume the constructor's check held; otherwise the list index or
   * the cast throws.
   */
  public AdditionalAttributes getPriceAdditionalAttributes() {
    return ((TextQuestion)questionGroup.getQuestions().get(0)).getAdditionalAttributes();
  }

  public AdditionalAttributes getDescriptionAdditionalAttributes() {
    return ((TextQuestion)questionGroup.getQuestions().get(1)).getAdditionalAttributes();
  }
}
