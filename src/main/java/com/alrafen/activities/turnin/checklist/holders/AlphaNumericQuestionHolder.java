package com.alrafen.activities.turnin.checklist.holders;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrafen.R;
import com.alrafen.TurnInContext;
import com.alrafen.model.checklist.questions.AlphaNumericQuestion;
import com.alrafen.model.checklist.questions.EmailQuestion;
import com.alrafen.model.checklist.questions.NumericQuestion;
import com.alrafen.model.checklist.questions.PhoneQuestion;
import com.alrafen.model.checklist.questions.PositiveNumericQuestion;
import com.alrafen.model.checklist.questions.base.BaseQuestion;
import com.alrafen.model.checklist.questions.base.QuestionAnswer;
import com.alrafen.model.checklist.questions.base.QuestionDependency;
import com.alrafen.utils.LookAndFeel;
import com.alrafen.utils.Utils;

import java.util.Arrays;
import java.util.List;

/**
 * An AlphaNumeric question holder.
 */
public class AlphaNumericQuestionHolder extends BaseQuestionHolder
{
    private TextView labelTextView;
    private EditText valueEditText;
    private LinearLayout.LayoutParams originalEditTextParams;
    private LinearLayout borderReceiverView;

    /**
     * Constructor.
     * @param question The question used by this view holder.
     * @param view The question's view.
     * @param displayDensity The display density of the device this holder is created on.
     */
    public AlphaNumericQuestionHolder(AlphaNumericQuestion question, View view, float displayDensity)
    {
        super(question, view);

        labelTextView = (TextView) view.findViewById(R.id.labelTextView);

        valueEditText = (EditText) view.findViewById(R.id.valueEditText);
        valueEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        labelTextView.setText(question.getQuestionText());

        // Default to a reasonable max length if not provided
        int defaultMaxLength = 100;
        // When getMaxLength() is 0, the limit is 100, with or without a preset value; any positive
        // getMaxLength() wins.
        if (question.getDefaultValue() != null)
        {
            valueEditText.setText(question.getDefaultValue().toString());
        }

        int maxLength = question.getMaxLength() > 0 ? question.getMaxLength() : defaultMaxLength;
        // setFilters replaces any filters from the layout with this single length filter.
        valueEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

        setKeyboard(question);

        // Captured once, before any focus change, so losing focus restores the layout's original
        // params.
        originalEditTextParams = (LinearLayout.LayoutParams) valueEditText.getLayoutParams();

        // Enable 'expanding' the editText and hiding the textView for certain questions.
        if (supportsExpanding(question))
        {
            valueEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    // If we're not in focus anymore, show the textView again and reset everything to their original values.
                    if(!hasFocus)
                    {
                        labelTextView.setVisibility(View.VISIBLE);
                        valueEditText.setLayoutParams(originalEditTextParams);
                        valueEditText.setHint("");
                    }
                    else
                    {
                        // Set the layoutParams of the edit text to fill the parent.
                        LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        labelTextView.setVisibility(View.GONE);
                        valueEditText.setLayoutParams(newLayoutParams);
                        // The label's text moves into the hint while the label is hidden; the hint
                        // is cleared again on blur.
                        valueEditText.setHint(labelTextView.getText());

                        // Force the keyboard to show. That way, the user won't have to tap on the editText again.
                        InputMethodManager inputMethodManager = (InputMethodManager)view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
                    }
                }
            });
        }

        borderReceiverView = (LinearLayout) view.findViewById(R.id.borderReceiverView);

        LookAndFeel.setStyle(this, displayDensity);

        // Check to see if this is a positive numeric question type, if so a lone "0" entered
        // by the user is cleared from the value edit text box.
        if(question instanceof PositiveNumericQuestion)
        {
            // Set up the listener for when the text in the value edit text box changes
            setValueEditTextChangeListener();
        }

    }

    /**
     * Helper method which sets up a listener for when the text in the value edit text box changes.
     */
    private void setValueEditTextChangeListener()
    {
        // Set up TextWatcher for valueEditText:
        valueEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            // Only an exact "0" is cleared, so "10" stays. Clearing calls this again with "",
            // which does not match, so it does not loop.
            @Override
            public void afterTextChanged(Editable s)
            {
                // If the value in the edit text box is equal to "0", clear it out:
                if(s.toString().equals("0"))
                {
                    s.clear();
                }
            }
        });
    }

    /**
     * Gets the editText's border receiver view.
     * @return The border receiver view.
     */
    public LinearLayout getBorderReceiverView()
    {
        return this.borderReceiverView;
    }

    /**
     * Gets the label TextView.
     * @return The label TextView.
     */
    public TextView getLabelTextView() { return this.labelTextView; }

    /**
     * Gets the value EditText.
     * @return The value EditText
     */
    public EditText getValueEditText()
    {
        return this.valueEditText;
    }

    /*
     * Indent question views by id.
     * indentationLevel:  How far in question views will be indented
     * displayDensity  :  The display density of the device this holder is created on.
     */
    public void indentIfNeeded(BaseQuestion question, int indentationLevel, float displayDensity)
    {
        // This hierarchical style is only for Ally
        if (!TurnInContext.getInstance().getConfigurationManager().isAlly())
        {
            return;
        }

        // Indentation applies only to Ally, and only when the first dependency value is the String
        // "1". Any other value or type leaves the layout as it is.
        if (question == null)
        {
            return;
        }

        QuestionDependency dependency = question.getQuestionDependency();

        if (dependency != null)
        {
            List<Object>  dependantValues = dependency.getValues();
            if(dependantValues != null && !dependantValues.isEmpty())
            {
                if("1".equals(dependantValues.get(0)))
                {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    // The left margin grows by one dp per level: level 10 gives 40 dp on the left
                    // and 30 dp on the right.
                    layoutParams.setMargins(Utils.dpsToPixels(30 + indentationLevel, displayDensity), 0, Utils.dpsToPixels(30, displayDensity), 0);
                    getView().setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Check to see whether question supports 'expanding' the editTextField and hiding the textview. Only certain questions can be 'expanded'.
     * @param question The question in question (pardon the pun).
     * @return true if supported and false if not.
     */
    private boolean supportsExpanding(BaseQuestion question)
    {
        // Expanding is enabled only for email questions and the "lesseePurchaseNewVin" field; a
        // null question yields false.
        boolean isSupported = false;

        if(question != null)
        {
            if (question instanceof EmailQuestion)
            {
                isSupported = true;
            }
            else if ("lesseePurchaseNewVin".equals(question.getFieldName()))
            {
                isSupported = true;
            }
        }

        return isSupported;
    }

    /**
     * Sets the keyboard for the edit text box to be either numeric or normal alphanumeric type.
     * @param question The question in question (again pardon the pun).
     */
    private void setKeyboard(AlphaNumericQuestion question)
    {
        // All other question types keep the input type defined in the layout.
        if(question instanceof NumericQuestion || question instanceof PhoneQuestion)
        {
            // Set the keyboard type accordingly.
            valueEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    @Override
    public List<QuestionAnswer> getAnswers()
    {
        // Returns null, not an empty list, when nothing is entered. Otherwise the single answer
        // carries the raw text.
        if(!TextUtils.isEmpty(valueEditText.getText().toString())
                && getQuestion() != null)
        {
            List<QuestionAnswer> questionAnswer = Arrays.asList(new QuestionAnswer(getQuestion().getQuestionId(), valueEditText.getText().toString()));

            return questionAnswer;
        }
        else
        {
            return null;
        }
    }

    @Override
    public void clearAnswers()
    {
        if(this.valueEditText == null)
        {
            return;
        }

        // Null text leaves the field empty, so getAnswers returns null afterwards.
        this.valueEditText.setText(null);
    }
}
