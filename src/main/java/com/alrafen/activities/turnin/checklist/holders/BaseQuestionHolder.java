package com.alrafen.activities.turnin.checklist.holders;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alrafen.R;
import com.alrafen.model.checklist.actions.Action;
import com.alrafen.model.checklist.questions.base.BaseQuestion;
import com.alrafen.model.checklist.questions.base.QuestionAnswer;

import java.util.List;

/**
 * A base question view holder.
 */
public abstract class BaseQuestionHolder extends BaseViewHolder
{
    /**
     * Fixed at construction. hasActions and the action buttons read it without a null check.
     */
    private BaseQuestion question;
    /**
     * Only a stored flag; setting it does not change the view's visibility.
     */
    private boolean visible;
    private Drawable originalBackground;

    private BaseQuestionListener baseQuestionListener;

    /**
     * Constructor.
     * @param question The question used by this view holder.
     * @param view The question's view.
     */
    public BaseQuestionHolder(BaseQuestion question, View view)
    {
        super(view);

        this.question = question;

        // Runs during construction, before any subclass fields are set and before a listener can
        // be attached.
        buildActionButtons(question, view);
    }

    /**
     * Gets the questionHolders originalBackground as a Drawable
     * @return originalBackground
     */
    public Drawable getOriginalBackground()
    {
        return originalBackground;
    }

    /**
     * Set this view's original background as a Drawable.
     * @param originalBackground The view's original background.
     */
    public void setOriginalBackground(Drawable originalBackground) { this.originalBackground = originalBackground; }

    private void buildActionButtons(final BaseQuestion question, final View view)
    {
        ViewGroup rootViewGroup = (ViewGroup) view.findViewById(R.id.rootLayout);
        // Views without a rootLayout get no action buttons.
        if (rootViewGroup == null)
        {
            return;
        }

        List<Action> actions = question.getActions();

        // A null action list adds nothing; an empty list still adds an empty container.
        if (actions != null)
        {
            LinearLayout actionButtonsLayout = new LinearLayout(view.getContext());
            actionButtonsLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            actionButtonsLayout.setLayoutParams(linearLayoutParams);

            for (final Action action : actions)
            {

                Button btn = new Button(view.getContext());

                int buttonStyleId = R.style.alternateButton;
                int buttonDrawableId = R.drawable.alternatebutton;

                // Continue and purchase actions use the standard style, view-CR uses the condition
                // report style, and all others use the alternate style.
                if (action.isContinueAction() || action.isPurchaseAction())
                {
                    buttonStyleId = R.style.standardButton;
                    buttonDrawableId = R.drawable.standardbutton;
                }
                else if (action.isViewCRAction())
                {
                    buttonStyleId = R.style.conditionReportButton;
                    buttonDrawableId = R.drawable.conditionreportbutton;
                }

                btn.setTextAppearance(view.getContext(), buttonStyleId);
                btn.setBackgroundDrawable(view.getContext().getResources().getDrawable(buttonDrawableId));

                btn.setTag(action.getActionType().getActionId());
                btn.setText(action.getLabel());

                btn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The listener is read at click time, so one attached after construction
                        // still receives clicks.
                        if (baseQuestionListener != null)
                        {
                            baseQuestionListener.onActionTriggered(question, action);
                        }
                    }
                });

                // Width 400 and the margins are pixels, not dp, so the button size does not scale
                // with display density.
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(400, LinearLayout.LayoutParams.WRAP_CONTENT); // x and y dimensions of the button
                buttonParams.gravity = Gravity.CENTER; // Center the button
                buttonParams.setMargins(10, 20, 10, 10); // Left, top, right, bottom margins

                actionButtonsLayout.addView(btn, buttonParams);
            }

            rootViewGroup.addView(actionButtonsLayout);

        }
    }

    /**
     * Sets the question listener.
     * @param baseQuestionListener The question listener.
     */
    public void setBaseQuestionListener(BaseQuestionListener baseQuestionListener)
    {
        this.baseQuestionListener = baseQuestionListener;
    }

    /**
     * Returns the question associated with this view holder.
     * @return The question.
     */
    public BaseQuestion getQuestion()
    {
        return question;
    }

    /**
     * Is this question holder's question visible?
     * @return True - question is visible. False - question is not visible.
     */
    public boolean isVisible()
    {
        return visible;
    }

    /**
     * Set the visibility of the this question holder's question.
     * @param visible True - question is visible. False - question is not visible.
     */
    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    /**
     * Determines whether this holder has actions.  I.e. Continue, Purchase, etc.
     * @return True - this question has actions. False - this question does not have actions.
     */
    public boolean hasActions()
    {
        return question.hasActions();
    }

    /**
     * Called when the answer has changed.
     */
    protected void answerChanged()
    {
        // With no listener attached, answer changes are dropped.
        if (baseQuestionListener != null)
        {
            baseQuestionListener.onAnswerChanged(question);
        }
    }

    /**
     * Receives a holder's answer changes and action-button clicks; a holder keeps at most one
     * listener.
     */
    public interface BaseQuestionListener
    {
        void onAnswerChanged(BaseQuestion question);

        void onActionTriggered(BaseQuestion question, Action action);
    }

    /**
     * Gets the view holder's question answers.
     * @return The question's answers.
     */
    public abstract List<QuestionAnswer> getAnswers();

    /**
     * Removes all answers from this question's view.
     */
    public abstract void clearAnswers();
}
