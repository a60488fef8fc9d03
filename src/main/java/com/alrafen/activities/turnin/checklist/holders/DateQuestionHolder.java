/*
 * Shows a date question as a label plus a text field that opens a date picker when tapped, and
 * reports the field's text as the answer. The constructor picks the display format, fills the
 * label and any default value, and builds one picker dialog whose callback writes the chosen date
 * into the field using that format. It applies the shared style once borderReceiverView is found.
 * indentIfNeeded can then shift the row for dependent questions, while getAnswers and clearAnswers
 * read or empty the same field.
 */
package com.alrafen.activities.turnin.checklist.holders;

import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrafen.R;
import com.alrafen.TurnInContext;
import com.alrafen.model.checklist.questions.DateQuestion;
import com.alrafen.model.checklist.questions.base.BaseQuestion;
import com.alrafen.model.checklist.questions.base.QuestionAnswer;
import com.alrafen.model.checklist.questions.base.QuestionDependency;
import com.alrafen.utils.LookAndFeel;
import com.alrafen.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateQuestionHolder extends BaseQuestionHolder {

  private static final int ITEM_INDENT_DPS = 30;

  private EditText dateEditText;
  private TextView labelTextView;
  private DatePickerDialog pickerDialog;
  private SimpleDateFormat dateFormat;
  private LinearLayout borderReceiverView;

  public DateQuestionHolder(DateQuestion question, View view, float densityScale) {
    super(question, view);

    // The shared calendar starts at the current time, so the picker opens on today; the date-set
    // callback overwrites it with the chosen day before formatting.
    final Calendar calendar = Calendar.getInstance();
    final Date date = new Date();
    // A null or empty format falls back to a month/day/four-digit-year pattern.
    if (!TextUtils.isEmpty(question.getFormat())) {
      dateFormat = new SimpleDateFormat(question.getFormat());
    } else {
      dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    }

    labelTextView = (TextView) view.findViewById(R.id.labelTextView);
    dateEditText = (EditText) view.findViewById(R.id.dateEditText);
    labelTextView.setText(question.getQuestionText());
    if (question.getDefaultValue() != null) {
      // The default is shown through toString, not through dateFormat, so its text is whatever the
      // default object prints.
      dateEditText.setText(question.getDefaultValue().toString());
    }

    calendar.setTime(date);
    if (pickerDialog == null) {
      pickerDialog =
          new DatePickerDialog(
              view.getContext(),
              new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                  // The picker passes a zero-based month, as Calendar expects, so month 0 formats
                  // as 01 under the fallback pattern.
                  calendar.set(year, month, day);
                  dateEditText.setText(dateFormat.format(calendar.getTime()));
                }
              },
              calendar.get(Calendar.YEAR),
              calendar.get(Calendar.MONTH),
              calendar.get(Calendar.DAY_OF_MONTH));
    }

    dateEditText.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (pickerDialog != null) {
              pickerDialog.show();
            }
          }
        });

    borderReceiverView = (LinearLayout) view.findViewById(R.id.borderReceiverView);
    LookAndFeel.setStyle(this, densityScale);
  }

  /**
   * Indents only when the configuration reports isAlly and the dependency's first value is the
   * String "true"; a Boolean true does not match. With parentIsIndentedOffset 10 the left margin
   * becomes 40 dp and the right 30 dp, each converted with densityScale. The question checked is
   * the one passed in, not necessarily this holder's.
   */
  public void indentIfNeeded(BaseQuestion question, int parentIsIndentedOffset, float densityScale) {
    if (!TurnInContext.getInstance().getConfigurationManager().isAlly()) {
      return;
    }

    if (question == null) {
      return;
    }

    QuestionDependency dependency = question.getQuestionDependency();
    if (dependency != null) {
      List<Object> values = dependency.getValues();
      if (values != null && !values.isEmpty() && "true".equals(values.get(0))) {
        LinearLayout.LayoutParams layoutParams =
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.setMargins(
            Utils.dpsToPixels(ITEM_INDENT_DPS + parentIsIndentedOffset, densityScale),
            0,
            Utils.dpsToPixels(ITEM_INDENT_DPS, densityScale),
            0);

        getView().setLayoutParams(layoutParams);
      }
    }
  }

  public LinearLayout getBorderReceiverView() {
    return borderReceiverView;
  }

  public TextView getLabelTextView() {
    return labelTextView;
  }

  public EditText getDateEditText() {
    return dateEditText;
  }

  @Override
  public List<QuestionAnswer> getAnswers() {
    // Returns a one-item list of the question id and the raw field text, or null when the field is
    // empty or there is no question.
    if (!TextUtils.isEmpty(dateEditText.getText().toString()) && getQuestion() != null) {
      return Arrays.asList(
          new QuestionAnswer(getQuestion().getQuestionId(), dateEditText.getText().toString()));
    }

    return null;
  }

  @Override
  public void clearAnswers() {
    if (dateEditText == null) {
      return;
    }

    dateEditText.setText(null);
  }
}
