/*
 * Shows a read-only key and value pair from an info question, styled like the other holders. It
 * holds no answer: clearing does nothing, and getAnswers returns null, the same value other
 * holders return when they have nothing to report.
 */
package com.alrafen.activities.turnin.checklist.holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrafen.R;
import com.alrafen.model.checklist.questions.InfoQuestion;
import com.alrafen.model.checklist.questions.base.QuestionAnswer;
import com.alrafen.utils.LookAndFeel;

import java.util.List;

public class InfoQuestionHolder extends BaseQuestionHolder {

  private TextView keyTextView;
  private TextView valueTextView;
  private LinearLayout borderReceiverView;

  public InfoQuestionHolder(InfoQuestion question, View view, float densityScale) {
    super(question, view);

    keyTextView = (TextView) view.findViewById(R.id.keyTextView);
    valueTextView = (TextView) view.findViewById(R.id.valueTextView);
    keyTextView.setText(question.getKey());
    valueTextView.setText(question.getValue());

    borderReceiverView = (LinearLayout) view.findViewById(R.id.borderReceiverView);
    LookAndFeel.setStyle(this, densityScale);
  }

  public LinearLayout getBorderReceiverView() {
    return borderReceiverView;
  }

  public TextView getKeyTextView() {
    return keyTextView;
  }

  public TextView getValueTextView() {
    return valueTextView;
  }

  @Override
  public void clearAnswers() {
  }

  @Override
  public List<QuestionAnswer> getAnswers() {
    return null;
  }
}
