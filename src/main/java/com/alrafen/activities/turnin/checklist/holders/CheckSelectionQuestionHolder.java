package com.alrafen.activities.turnin.checklist.holders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.alrafen.R;
import com.alrafen.TurnInContext;
import com.alrafen.model.checklist.questions.base.QuestionAnswer;
import com.alrafen.model.checklist.questions.selection.SelectionQuestion;
import com.alrafen.model.checklist.questions.selection.SelectionQuestionChoice;
import com.alrafen.utils.LookAndFeel;

import java.util.Arrays;
import java.util.List;

/**
 * A check selection question view holder.
 */
public class CheckSelectionQuestionHolder extends BaseQuestionHolder
{
    private CheckBox checkBox;
    private SelectionQuestionChoice choice;
    private LinearLayout borderReceiverView;

    /**
     * Constructor.
     * @param question The question used by this view holder.
     * @param view The question's view.
     * @param displayDensity The display density of the device this holder is created on.
     */
    public CheckSelectionQuestionHolder(SelectionQuestion question, View view, float displayDensity)
    {
        super(question, view);

        checkBox = (CheckBox) view.findViewById(R.id.checkBox);

        // Only the first choice is used, so a question with no choices throws here.
        List<?> choices = ((SelectionQuestion) getQuestion()).getChoices();

        this.choice = (SelectionQuestionChoice) choices.get(0);
        checkBox.setText(choice.getValue());

        if (choice.isDefaultChoice())
        {
            // The default choice is checked only when its id parses as "true", ignoring case; any
            // other id leaves the box unchecked.
            checkBox.setChecked(Boolean.parseBoolean(choice.getChoiceId()));
        }

        // Attached after the default is applied, so the initial state does not trigger
        // answerChanged.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                answerChanged();
            }
        });

        borderReceiverView = (LinearLayout) view.findViewById(R.id.borderReceiverView);

        LookAndFeel.setStyle(this, displayDensity);

        if(TurnInContext.getInstance().getConfigurationManager().isAlly())
        {
            checkBox.setButtonDrawable(R.drawable.ally_check_box_style);
            checkBox.setPadding(10, 20, 0, 20);
        }

    }

    /**
     * Returns the border receiver view.
     * @return The border receiver view.
     */
    public LinearLayout getBorderReceiverView()
    {
        return this.borderReceiverView;
    }

    /**
     * Gets the actual checkbox from the view.
     * @return CheckBox
     */
    public CheckBox getCheckBox() { return this.checkBox; }

    @Override
    public List<QuestionAnswer> getAnswers()
    {
        // A checked box answers with the choice id; an unchecked one returns null rather than an
        // empty list.
        if (checkBox.isChecked())
        {
            List<QuestionAnswer> questionAnswer = Arrays.asList(new QuestionAnswer(getQuestion().getQuestionId(), choice.getChoiceId()));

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
        // Intentionally blank
    }
}
