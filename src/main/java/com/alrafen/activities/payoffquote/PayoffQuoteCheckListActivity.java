/*
 * Shows a checklist of payoff-quote questions built at runtime from a CheckListResponse, and turns
 * its action buttons into turn-in service calls. onCreate sets the layout, then setValues reads
 * the response from the turn-in context and, in order, adds the title ruler, the question holders,
 * the visibility pass and a column of buttons to one LinearLayout. The viewHolders list and the
 * response are shared by every later step: each answer change reruns the visibility pass and the
 * checkbox exclusivity rules. A button tap maps its tag to an Action, may ask for confirmation,
 * and is then dispatched by type. A continue action validates the visible questions and submits
 * them; on success it starts this activity again with the next response.
 */
package com.alrafen.activities.payoffquote;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alrafen.R;
import com.alrafen.activities.turnin.BaseTurnInActivity;
import com.alrafen.activities.turnin.checklist.holders.AlphaNumericQuestionHolder;
import com.alrafen.activities.turnin.checklist.holders.BaseQuestionHolder;
import com.alrafen.activities.turnin.checklist.holders.BaseViewHolder;
import com.alrafen.activities.turnin.checklist.holders.CheckSelectionQuestionHolder;
import com.alrafen.activities.turnin.checklist.holders.ESignatureQuestionHolder;
import com.alrafen.activities.turnin.checklist.holders.TitleViewHolder;
import com.alrafen.activities.turnin.checklist.holders.factory.ViewHolderFactory;
import com.alrafen.events.EventCategory;
import com.alrafen.events.EventDetailKeys;
import com.alrafen.events.EventNames;
import com.alrafen.model.checklist.actions.Action;
import com.alrafen.model.checklist.actions.ActionMessage;
import com.alrafen.model.checklist.questions.QuestionGroup;
import com.alrafen.model.checklist.questions.base.BaseQuestion;
import com.alrafen.model.checklist.response.CheckListResponse;
import com.alrafen.model.vehicle.Vehicle;
import com.alrafen.services.turnin.listeners.ChecklistResponseListener;
import com.alrafen.services.turnin.listeners.TurnInServiceListener;
import com.alrafen.utils.ContextUtils;
import com.alrafen.utils.PdfUtils;
import com.alrafen.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity is responsible for displaying the checklist for the payoff quote.
 */
public class PayoffQuoteCheckListActivity extends BaseTurnInActivity implements View.OnClickListener {

    /**
     * Container inside the scroll view; the title ruler, the question views and the button column
     * are appended to it in the order they are built, which is also their order on screen.
     */
    protected LinearLayout linearLayout;
    protected ViewHolderFactory viewHolderFactory;
    /**
     * Pass-through object from the turn-in context. It may be null, and then only the header is
     * collapsed; no questions or buttons are built.
     */
    protected CheckListResponse response;
    /**
     * Derived from the response context in setValues. It stays null when there is no response, and
     * is still passed to the event logger and to service calls.
     */
    private String vid;

    /**
     * This is a subset of the checklist ids for the question.
     * They are here to identify a checkbox in case that checkbox needs to be programmatically checked/unchecked
     * by the use of other checkboxes
     */
    private static final long CHECKBOX_ANTICIPATED_PAYMENTS_QUESTION_ID = 117100200001040L;
    private static final long CHECKBOX_NO_CREDITS_QUESTION_ID = 117100200001050L;
    private static final long CHECKBOX_SECURITY_DEPOSIT_QUESTION_ID = 117100200001030L;

    /**
     * Filled by saveCheckboxHolder while holders are built. Each field stays null if the response
     * has no check-selection question with the matching id.
     */
    private CheckSelectionQuestionHolder holderCheckboxSecurityDeposit;
    private CheckSelectionQuestionHolder holderCheckboxAnticipatedPayments;
    private CheckSelectionQuestionHolder holderCheckboxNoCredits;
    private ScrollView scrollView;

    /**
     * the list of holders created dynamically.
     */
    private List<BaseViewHolder> viewHolders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an event logging manager an error is shown and setup stops before the layout is
        // set, so no views or holders exist afterwards.
        if (getEventLoggingManager() == null) {
            displayError(getString(R.string.configsNukedErrorTitle),
                    getString(R.string.configsNukedErrorMessage));
            return;
        }
        // findViews must run before setValues, because every build step adds children to
        // linearLayout, which findViews assigns.
        setContentView(R.layout.check_list_activity_special_layout);
        findViews();
        setValues();
    }

    private void findViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Together with focusable-in-touch-mode, this lets the scroll view take focus before any
        // of its children when the screen opens.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusableInTouchMode(true);
        linearLayout = (LinearLayout) scrollView.findViewById(R.id.linearLayout);
    }

    private void setValues() {
        // The cast result may be null. buildTitle, buildViewHolders and buildActionButtons each
        // check for that before touching the response.
        response = (CheckListResponse) getTurnInContext().getPassThroughObject();

        viewHolderFactory = getTurnInContext().getViewHolderFactory();

        // The order matters. The ruler is added before the questions, visibility is computed only
        // once holders exist, and the buttons are appended last so they close the list.
        buildTitle();
        buildViewHolders();
        determineQuestionVisibility();
        buildActionButtons();
        if(response != null) {
            vid = ContextUtils.getVid(response.getContext());
        }
        getEventLoggingManager().logEvent(EventNames.CHECK_LIST_SCREEN.getName(), EventDetailKeys.VID.getKey(), vid);
    }

    private void buildTitle() {
        TextView tv = (TextView) findViewById(R.id.headerTitle);
        // With a non-empty title, the header shows it and a 1 dp tall divider with 30 dp side
        // margins is added above the questions.
        if (response != null && !TextUtils.isEmpty(response.getTitle())) {
            tv.setText(response.getTitle());

            // add ruler to list
            View ruler = new View(this);
            ruler.setBackgroundResource(R.color.specialRulerColor);
            LinearLayout.LayoutParams rulerParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpsToPixels(1, this));
            rulerParams.setMargins(Utils.dpsToPixels(30, this), Utils.dpsToPixels(10, this),
                    Utils.dpsToPixels(30, this), Utils.dpsToPixels(20, this));
            linearLayout.addView(ruler, rulerParams);
            return;
        }
        // Without a title, the header view is kept but its height is set to 0, so it takes no
        // space.
        ViewGroup.LayoutParams lp = tv.getLayoutParams();
        lp.height = 0;
        tv.setLayoutParams(lp);
    }

    /**
     * Dynamically construct a list of view holders based on the response.
     */
    protected void buildViewHolders() {
        if (response == null) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // A new list on each call. Its order matches the order in which views are added, and
        // determineQuestionVisibility relies on that order.
        viewHolders = new ArrayList<BaseViewHolder>();
        for (QuestionGroup group : response.getQuestionGroups()) {
            // One-cell groups are rendered by a group holder when the factory makes one. If
            // createQuestionGroupHolder returns null, the group falls through to normal
            // title-plus-questions rendering.
            if (group.isDisplayedAsOneCell()) {
                BaseViewHolder holder = createQuestionGroupHolder(group);
                if (holder != null) {
                    viewHolders.add(holder);
                    linearLayout.addView(holder.getView());
                    continue;
                }
            }

            // A title row is added only when the group has a non-empty title.
            if (!TextUtils.isEmpty(group.getTitle())) {
                TitleViewHolder holder = viewHolderFactory.createTitleViewHolder(group.getTitle(), inflater);
                if (holder != null) {
                    viewHolders.add(holder);
                    linearLayout.addView(holder.getView());
                }
            }

            for (BaseQuestion question : group.getQuestions()) {
                // A question for which the factory returns null gets no view and no entry in
                // viewHolders. findViewHolder then cannot find it, so
                // processQuestionsForSubmission leaves it out.
                final BaseQuestionHolder holder = viewHolderFactory.createQuestionHolder(question, inflater,
                        getDisplayDensity());
                if (holder != null) {
                    // Check-selection holders are offered to saveCheckboxHolder, which keeps only
                    // the three checkbox ids used by adjustCheckboxHolders.
                    if (holder instanceof CheckSelectionQuestionHolder) {
                        saveCheckboxHolder((CheckSelectionQuestionHolder) holder, question);
                    }

                    question.hasVisibilityDependency();
                    viewHolders.add(holder);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // E-signature holders span the full width with 10 dp above and 5 dp below;
                    // every other question gets 30 dp left and right margins.
                    if (holder instanceof ESignatureQuestionHolder) {
                        params.setMargins(0, Utils.dpsToPixels(10, this), 0, Utils.dpsToPixels(5, this));
                    } else {
                        params.setMargins(Utils.dpsToPixels(30, this), 0, Utils.dpsToPixels(30, this), 0);
                    }
                    linearLayout.addView(holder.getView(), params);
                    // add listeners
                    holder.setBaseQuestionListener(new BaseQuestionHolder.BaseQuestionListener() {

                        @Override
                        public void onAnswerChanged(BaseQuestion question) {
                            determineQuestionVisibility();
                            if (holder instanceof CheckSelectionQuestionHolder) {
                                adjustCheckboxHolders(question.getQuestionId());
                            }
                        }

                        @Override
                        public void onActionTriggered(BaseQuestion question, Action action) {
                            handleAction(action);
                        }

                    });

                    // save the default background drawable so that the background can be reset
                    // after invalidation
                    holder.setOriginalBackground(holder.getView().getBackground());
                }
            }
        }
    }

    /**
     * Loop through question holders and determine if any questions need to become hidden based
     * off of their dependencies.
     */
    private void determineQuestionVisibility() {
        // Nothing is built when the response is null, so this early exit covers a call made from
        // setValues in that case.
        if (viewHolders == null) {
            return;
        }

        for (BaseViewHolder holder : viewHolders) {
            if (!(holder instanceof BaseQuestionHolder)) {
                continue;
            }
            BaseQuestionHolder baseHolder = (BaseQuestionHolder) holder;
            BaseQuestion question = baseHolder.getQuestion();
            // Each question holder starts the pass as visible; only holders with a visibility
            // dependency can then be hidden.
            baseHolder.setVisible(true);

            // update answers just in case anything has changed
            question.setAnswers(baseHolder.getAnswers());

            if (question.hasVisibilityDependency()) {
                long dependentQuestionId = question.getQuestionDependency().getQuestionId();

                // find parent holder
                BaseQuestionHolder parentHolder = (BaseQuestionHolder) findViewHolder(dependentQuestionId);
                if (parentHolder != null && !parentHolder.isVisible()) {
                    baseHolder.setVisible(false);
                } else {
                    // When the parent holder is visible or absent, the parent question is looked
                    // up in the response. If it is missing, the dependent holder is hidden.
                    BaseQuestion parentQuestion = response.getQuestion(dependentQuestionId);
                    if (parentQuestion != null) {
                        // indent the AlphaNumeric question holder under its parent question
                        if (baseHolder instanceof AlphaNumericQuestionHolder) {
                            ((AlphaNumericQuestionHolder) baseHolder).indentIfNeeded(parentQuestion,
                                    30,
                                    getDisplayDensity());
                        }

                        // The child's own rule, checked against the parent question's answers,
                        // decides whether it is shown.
                        baseHolder.setVisible(question.isVisibleBasedOnDependency(parentQuestion));
                    } else {
                        baseHolder.setVisible(false);
                    }
                }

                // update view visibility based on isVisible()
                if (baseHolder.isVisible()) {
                    baseHolder.getView().setVisibility(View.VISIBLE);
                } else {
                    baseHolder.getView().setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Dynamically create action buttons
     */
    protected void buildActionButtons() {
        if (response == null) {
            return;
        }

        // A null action list means no buttons are built.
        List<Action> actions = response.getActionGroup().getActions();
        if (actions == null) {
            return;
        }

        // A local column that shadows the field. The buttons go into it, and it is appended to the
        // field container at the end.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        for (Action action : actions) {
            // Actions that are not renderable get no button, although they can still be reached
            // through a confirmation message.
            if (!action.isRenderable()) {
                continue;
            }

            Button button = new Button(this);
            button.setHeight(Utils.dpsToPixels(45, this));

            // Alternate styling is the default. Continue, purchase, email and PDF actions get the
            // standard style; ground-another-vehicle gets secondary; view-CR gets the
            // condition-report style. The first matching branch wins.
            int style = R.style.specialAlternateButton;
            int drawable = R.drawable.special_alternatebutton;
            if (action.isContinueAction() || action.isPurchaseAction()
                || action.isEmailQuoteAction() || action.isRequestPDFQuoteAction()) {
                style = R.style.specialStandardButton;
                drawable = R.drawable.special_standardbutton;
            } else if (action.isGroundAnotherVehicleAction()) {
                style = R.style.specialSecondaryButton;
                drawable = R.drawable.special_secondarybutton;
            } else if (action.isViewCRAction()) {
                style = R.style.conditionReportButton;
                drawable = R.drawable.conditionreportbutton;
            }

            button.setTextAppearance(this, style);
            button.setBackgroundDrawable(getResources().getDrawable(drawable));
            // The action id stored as the tag is unboxed in onClick to find the action again in
            // the response.
            button.setTag(action.getActionType().getActionId());
            button.setText(action.getLabel());
            button.setOnClickListener(this);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only the first button gets a 30 dp top margin, to separate the buttons from the
            // questions; every button gets 4 dp below.
            if (linearLayout.getChildCount() == 0) {
                params.setMargins(Utils.dpsToPixels(30, this), Utils.dpsToPixels(30, this),
                        Utils.dpsToPixels(30, this), Utils.dpsToPixels(4, this));
            } else {
                params.setMargins(Utils.dpsToPixels(30, this), 0, Utils.dpsToPixels(30, this),
                        Utils.dpsToPixels(4, this));
            }
            linearLayout.addView(button, params);
        }

        this.linearLayout.addView(linearLayout);
    }

    @Override
    public void onClick(View view) {
        // Every view wired to this listener is a button from buildActionButtons, so the tag is
        // always an Integer action id.
        int id = (Integer) view.getTag();
        Action action = response.getAction(id);
        handleAction(action);
    }

    /**
     * Handle tapping for actions.
     *
     * @param action the {@link com.alrafen.model.checklist.actions.Action}.
     */
    private void handleAction(final Action action) {
        // An action with a message shows a confirmation dialog first. Cancel sends the message's
        // cancel action to the service. Accept dispatches the original action locally, then sends
        // the accept action.
        if (action.hasMessage()) {
            final ActionMessage message = action.getMessage();
            displayConfirmation(message.getTitle(), message.getBody(), message.getCancelActionLabel(),
                    message.getAcceptActionLabel(), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            getTurnInService().performAction(action.getMessage().getCancelAction());
                        }

                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            performAction(action);
                            getTurnInService().performAction(action.getMessage().getAcceptAction());
                        }
                    });
        } else {
            performAction(action);
        }
    }

    private void performAction(Action action) {
        // The first matching type wins; cancel and done share one handler. Any other type shows an
        // error with its id, for example id 42 gives "42 unknown action".
        if (action.isCancelAction() || action.isDoneAction()) {
            handleCancelAction(action);
        } else if (action.isEmailQuoteAction()) {
            getGoogleAnalyticsWrapper().logEvent(EventCategory.TURN_IN, EventNames.SEND_EMAIL_ACTION);
            handleEmailQuoteAction(action);
        } else if (action.isRequestPDFQuoteAction()) {
            getGoogleAnalyticsWrapper().logEvent(EventCategory.TURN_IN, EventNames.REQUEST_PDF_ACTION);
            handleRequestPdfQuoteAction(action);
        } else if (action.isGroundAnotherVehicleAction()) {
            handleGroundAnotherVehicleAction(action);
        } else if (action.isStartOverAction()) {
            handleStartOverAction(action);
        } else if (action.isHomePageAction()) {
            handleHomePageAction(action);
        } else if (action.isContinueAction()) {
            handleAcceptAction(action);
        } else {
            displayError(getString(R.string.error),
                    String.format("%d unknown action", action.getActionType().getActionId()));
        }
    }

    /**
     * Logs the cancel event with the vid, then returns to the payoff find-vehicle screen.
     */
    private void handleCancelAction(Action action) {
        getEventLoggingManager().logEvent(EventNames.CHECK_LIST_CANCEL.getName(), EventDetailKeys.VID.getKey(),
                vid);
        goBackToPayoffFindVehicleActivity(false);
    }

    private void handleHomePageAction(Action action) {
        goBackToHomePageActivity();
    }

    /**
     * Cancelling the progress dialog cancels the current service request. On success, the server's
     * string is shown in a dialog under the sending-email title.
     */
    private void handleEmailQuoteAction(Action action) {
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                getTurnInService().cancelCurrentRequest();
            }

        };
        displayProgressDialog(getString(R.string.sendingEmail), onCancelListener);
        getTurnInService().sendEmailWithAction(action, new TurnInServiceListener<String>() {

            @Override
            public void onSuccess(String response) {
                dismissProgressDialog();
                displayError(getString(R.string.sendingEmail), response);
            }

            @Override
            public void onFailure(com.alrafen.model.error.Error error) {
                handleServiceFailure(error);
            }

        }, vid);
    }

    /**
     * Handle requesting the PDF Quote and opening it on success.
     *
     * @param action {@link com.alrafen.model.checklist.actions.Action}
     */
    private void handleRequestPdfQuoteAction(Action action) {
        // Check what type of method needs to be applied to complete the action,
        // either a POST or a GET.
        if ("POST".equalsIgnoreCase(action.getMethod())) {
            handlePdfQuotePostAction(action);
        } else if ("GET".equalsIgnoreCase(action.getMethod())) {
            handlePdfQuoteGetAction(action);
        }
    }

    /**
     * The GET variant sends only the action and vid. On success, the returned bytes are handed to
     * PdfUtils to open as a PDF.
     */
    private void handlePdfQuoteGetAction(Action action) {
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                getTurnInService().cancelCurrentRequest();
            }

        };
        displayProgressDialog(getString(R.string.requestingPDF), onCancelListener);
        getTurnInService().sendPdfGetWithAction(action, new TurnInServiceListener<byte[]>() {

            @Override
            public void onSuccess(byte[] response) {
                dismissProgressDialog();
                PdfUtils.openPDF(response, PayoffQuoteCheckListActivity.this);
            }

            @Override
            public void onFailure(com.alrafen.model.error.Error error) {
                handleServiceFailure(error);
            }

        }, vid);
    }

    /**
     * Unlike GET, the POST variant also sends the visible questions and the response context, so
     * the PDF reflects the current answers.
     */
    private void handlePdfQuotePostAction(Action action) {
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                getTurnInService().cancelCurrentRequest();
            }

        };
        displayProgressDialog(getString(R.string.requestingPDF), onCancelListener);
        // processQuestionsForSubmission runs when the request is made, so it captures the
        // questions that are visible at tap time.
        getTurnInService().sendPdfPostWithAction(processQuestionsForSubmission(), action, response.getContext(),
                new TurnInServiceListener<byte[]>() {

                    @Override
                    public void onSuccess(byte[] response) {
                        dismissProgressDialog();
                        PdfUtils.openPDF(response, PayoffQuoteCheckListActivity.this);
                    }

                    @Override
                    public void onFailure(com.alrafen.model.error.Error error) {
                        handleServiceFailure(error);
                    }

                }, vid);
    }

    private void handleStartOverAction(Action action) {
        goBackToPayoffFindVehicleActivity(false);
    }

    private void handleGroundAnotherVehicleAction(Action action) {
        // The current vehicle is read from the configuration manager under the key
        // "currentVehicle", and its VIN is passed to the ground-vehicle screen.
        Vehicle currentVehicle = (Vehicle) getConfigurationManager().getObject("currentVehicle");
        String vin = currentVehicle.getVin();
        goBackToGroundVehicleActivity(vin);
    }

    /**
     * Backgrounds are reset first so that only this round's failures stay highlighted. An invalid
     * form is highlighted and its messages are shown, and no request is sent.
     */
    private void handleAcceptAction(Action action) {
        // pre-validation
        // remove invalid background
        resetQuestionHolderBackgrounds();

        final ValidationResults results = validateQuestions();
        if (!results.isValid()) {
            highlightInvalidQuestionHolders(results.getInvalidQuestionHolders());
            displayError(getString(R.string.error), results.getErrorMessagesAsString());
            return;
        }

        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                getTurnInService().cancelCurrentRequest();
            }

        };

        displayProgressDialog(getString(R.string.gettingQuestions), onCancelListener);
        // Only visible questions are submitted. Server-side validation failures show the
        // response's messages, and success opens the next checklist.
        getTurnInService().submitChecklistQuestions(processQuestionsForSubmission(), action,
                response.getContext(), new ChecklistResponseListener() {
                    @Override
                    public void onValidationFailure(CheckListResponse response) {
                        handleValidationFailure(response);
                    }

                    @Override
                    public void onSuccess(CheckListResponse response) {
                        handleCheckListSuccess(response);
                    }

                    @Override
                    public void onConfirmation(CheckListResponse response) {
                    }

                    @Override
                    public void onFailure(com.alrafen.model.error.Error error) {
                        handleServiceFailure(error);
                    }
                });
    }

    /**
     * Get the questions for submission.
     *
     * @return list of questions
     */
    private List<BaseQuestion> processQuestionsForSubmission() {
        // The result follows the order of response.getAllQuestions. A question is included only if
        // it has a question holder in viewHolders and that holder is visible.
        List<BaseQuestion> questions = new ArrayList<BaseQuestion>();
        List<BaseQuestion> baseQuestions = response.getAllQuestions();
        if (baseQuestions != null) {
            for (BaseQuestion question : baseQuestions) {
                BaseQuestionHolder questionHolder = (BaseQuestionHolder) findViewHolder(question.getQuestionId());
                // only add question if it has a view and it's visible
                if (questionHolder != null && questionHolder.isVisible()) {
                    questions.add(question);
                }
            }
        }
        return questions;
    }

    private void handleValidationFailure(CheckListResponse response) {
        // The progress dialog must be dismissed before the error dialog, since this ends the
        // request started in handleAcceptAction.
        dismissProgressDialog();
        String message = response.getInvalidMessagesAsString();
        displayError(getString(R.string.error), message);
    }

    private void handleCheckListSuccess(CheckListResponse response) {
        dismissProgressDialog();
        // Opens a new instance of this screen with the next response. This activity is not
        // finished here, so it stays on the back stack.
        startActivity(getActivityFactory().getPayoffQuoteCheckListActivityIntent(this, response));
    }

    /**
     * Validate the visible question holders and collect the invalid holders and their error messages.
     *
     * @return the validation results
     */
    private ValidationResults validateQuestions() {
        // Only visible question holders are checked, so hidden dependent questions can never block
        // submission.
        List<BaseQuestionHolder> invalidHolders = new ArrayList<BaseQuestionHolder>();
        List<String> errorMessages = new ArrayList<String>();

        // loop and validate
        for (BaseViewHolder holder : viewHolders) {
            // Skip entries in this list that aren't question holders.
            if (!(holder instanceof BaseQuestionHolder)) {
                continue;
            }

            BaseQuestionHolder questionHolder = (BaseQuestionHolder) holder;
            if (!questionHolder.isVisible()) {
                continue;
            }

            // update answers before validation
            BaseQuestion question = questionHolder.getQuestion();
            // The model needs the current view answers before isValid can judge them.
            question.setAnswers(questionHolder.getAnswers());

            // validate
            if (!question.isValid()) {
                invalidHolders.add(questionHolder);
            } else if (question.hasValidationDependency()) {
                // A question that passes on its own can still fail against another question. In
                // that case both its holder and the other question's holder, if it has one, are
                // marked invalid so both get highlighted.
                long dependentQuestionId = question.getQuestionDependency().getQuestionId();
                BaseQuestion dependentQuestion = response.getQuestion(dependentQuestionId);
                if (!question.isDependencyValid(dependentQuestion)) {
                    invalidHolders.add(questionHolder);

                    // highlight invalidated dependency
                    BaseViewHolder h = findViewHolder(dependentQuestionId);
                    if (h != null) {
                        invalidHolders.add((BaseQuestionHolder) h);
                    }
                }
            }

            // add validation errors to activity errors
            if (question.hasValidationErrors()) {
                for (BaseQuestion.ValidationError error : question.getValidationErrors()) {
                    if (error.hasFormat()) {
                        errorMessages.add(getString(error.getMessageId(), error.getFormat()));
                    } else {
                        errorMessages.add(getString(error.getMessageId()));
                    }
                }
                question.clearValidationErrors();
            }
        }

        return new ValidationResults(invalidHolders, errorMessages);
    }

    /**
     * Find the view holder matching a question Id.
     *
     * @param questionId the question Id to match
     * @return the view holder or null if a match was not found
     */
    private BaseViewHolder findViewHolder(long questionId) {
        // A linear scan that returns the first question holder with the id, or null. It expects
        // viewHolders to have been built.
        for (BaseViewHolder holder : viewHolders) {
            if (holder instanceof BaseQuestionHolder) {
                if (((BaseQuestionHolder) holder).getQuestion().getQuestionId() == questionId) {
                    return holder;
                }
            }
        }
        return null;
    }

    private void resetQuestionHolderBackgrounds() {
        if (viewHolders == null) {
            return;
        }

        for (BaseViewHolder holder : viewHolders) {
            if (!(holder instanceof BaseQuestionHolder)) {
                continue;
            }

            // Restores the drawable saved right after the holder was built, which removes any
            // error highlight.
            holder.getView().setBackgroundDrawable(((BaseQuestionHolder) holder).getOriginalBackground());
        }
    }

    private void highlightInvalidQuestionHolders(List<BaseQuestionHolder> invalidHolders) {
        if (invalidHolders == null) {
            return;
        }

        for (BaseViewHolder holder : invalidHolders) {
            if (!(holder instanceof BaseQuestionHolder)) {
                continue;
            }

            // An invalid holder's background is replaced by the error colour until the next reset.
            holder.getView().setBackgroundResource(R.color.errorHighlightColor);
        }
    }

    /**
     * This function is used to determine the following:
     *
     * 1. If the 'no credits' checkbox is checked,
     * then the 'anticipated payments' and 'security deposit' checkboxes must be unchecked.
     *
     * 2. If 'anticipated payments' is checked then 'no credits' must be unchecked
     *
     * 3. If 'security deposit' is checked, then 'no credits' must be unchecked
     * @param questionId the id of the question whose answer changed
     */
    private void adjustCheckboxHolders(long questionId) {
        // Each block below is exited early with break when its condition fails. For example,
        // checking anticipated payments gives questionId equal to that id and a checked box, so
        // only the second block acts and unchecks no credits.
        boolean adjustNoCredits = false;
        if (questionId == CHECKBOX_NO_CREDITS_QUESTION_ID) {
            adjustNoCredits = true;
        }
        If1:
        {
            // Checking no credits clears both of the other boxes, skipping any holder that was not
            // built.
            if (!(adjustNoCredits && holderCheckboxNoCredits.getCheckBox().isChecked()))
                break If1;
            if (holderCheckboxAnticipatedPayments != null)
                holderCheckboxAnticipatedPayments.getCheckBox().setChecked(false);
            if (holderCheckboxSecurityDeposit != null)
                holderCheckboxSecurityDeposit.getCheckBox().setChecked(false);
        }
        If2:
        {
            // The clicked checkbox is read through its saved holder, so this rule relies on that
            // holder having been stored by saveCheckboxHolder.
            if (!(questionId == CHECKBOX_ANTICIPATED_PAYMENTS_QUESTION_ID && holderCheckboxAnticipatedPayments.getCheckBox().isChecked()))
                break If2;
            if (holderCheckboxNoCredits != null)
                holderCheckboxNoCredits.getCheckBox().setChecked(false);
        }
        If3:
        {
            // A checked security deposit clears no credits, in the same way as anticipated
            // payments.
            if (!(questionId == CHECKBOX_SECURITY_DEPOSIT_QUESTION_ID && holderCheckboxSecurityDeposit.getCheckBox().isChecked()))
                break If3;
            if (holderCheckboxNoCredits != null)
                holderCheckboxNoCredits.getCheckBox().setChecked(false);
        }
    }

    /**
     * This function is used to store a questionholder for the 3 checkboxes mentioned in 'adjustCheckboxHolders()'
     * @param questionHolder the checkbox holder
     * @param question the question shown by the holder
     */
    private void saveCheckboxHolder(CheckSelectionQuestionHolder questionHolder, BaseQuestion question)
    {
        // Three independent id checks; a holder whose id matches none of them is not stored. If
        // two questions share an id, the later holder replaces the earlier one.
        if(question.getQuestionId() == CHECKBOX_SECURITY_DEPOSIT_QUESTION_ID)
        {
            holderCheckboxSecurityDeposit = questionHolder;
        }

        if (question.getQuestionId() == CHECKBOX_ANTICIPATED_PAYMENTS_QUESTION_ID)
        {
            holderCheckboxAnticipatedPayments = questionHolder;
        }

        if (question.getQuestionId() == CHECKBOX_NO_CREDITS_QUESTION_ID)
        {
            holderCheckboxNoCredits = questionHolder;
        }
    }


    /**
     * Create question group holder if necessary
     *
     * @param group QuestionGroup
     */
    private BaseViewHolder createQuestionGroupHolder(QuestionGroup group) {
        // Expandable groups take priority, then smart-price, then retail-price. Any other one-cell
        // group returns null, and the caller then renders it as an ordinary group.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (group.isExpandable()) {
            return viewHolderFactory.createExpandableGroupHolder(group, inflater, getDisplayDensity());
        } else if (group.isSmartPriceGroup()) {
            return viewHolderFactory.createSmartPriceGroupHolder(group, this);
        } else if (group.isRetailPriceGroup()) {
            return viewHolderFactory.createRetailPriceGroupHolder(group, inflater, getDisplayDensity());
        }

        return null;
    }

    /**
     * A model class for storing validation results.
     */
    private class ValidationResults {

        /**
         * Holders to highlight; the list may include a dependency's holder as well as the failing
         * question's holder.
         */
        private List<BaseQuestionHolder> invalidQuestionHolders;
        private List<String> errorMessages;

        /**
         * Constructor.
         *
         * @param invalidQuestionHolders the list of invalid question holders
         * @param errorMessages          the list of error messages
         */
        public ValidationResults(List<BaseQuestionHolder> invalidQuestionHolders, List<String> errorMessages) {
            this.invalidQuestionHolders = invalidQuestionHolders;
            this.errorMessages = errorMessages;
        }

        /**
         * Get the invalid question holders.
         *
         * @return the invalid question holders
         */
        public List<BaseQuestionHolder> getInvalidQuestionHolders() {
            return invalidQuestionHolders;
        }

        /**
         * Get the error messages.
         *
         * @return the error messages
         */
        public List<String> getErrorMessages() {
            return errorMessages;
        }

        /**
         * Get error messages as a string.
         *
         * @return the error messages as a string
         */
        public String getErrorMessagesAsString() {
            // Each message is followed by a newline, so ["A", "B"] becomes "A\nB\n", and an empty
            // list gives "".
            StringBuilder builder = new StringBuilder();
            for (String errorMessage : errorMessages) {
                builder.append(errorMessage);
                builder.append("\n");
            }
            return builder.toString();
        }

        /**
         * Check if the validation result passed.
         *
         * @return true if it passed, false otherwise
         */
        public boolean isValid() {
            // A null or empty list of invalid holders means the form passed; error messages alone
            // do not make it invalid.
            return invalidQuestionHolders == null || invalidQuestionHolders.size() == 0;
        }
    }
}
