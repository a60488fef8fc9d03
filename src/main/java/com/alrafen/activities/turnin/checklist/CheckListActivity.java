/*
 * Shows one checklist step from the CheckListResponse held as the turn-in context's pass-through
 * object, and turns its actions into navigation or service calls. onCreate builds a title, the
 * view holders for the question groups and questions, a visibility pass and a column of action
 * buttons, all appended to one LinearLayout in the scroll view. The viewHolders list is the shared
 * state: visibility, validation, the list of visible questions and findViewHolder all walk it, and
 * answers are copied from a holder into its BaseQuestion before each use. Button taps and actions
 * raised by answers go through handleAction, which may ask for confirmation first, and then
 * through performAction, which dispatches by action type.
 */
package com.alrafen.activities.turnin.checklist;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.alrafen.activities.home.groundvehicle.GroundingFindVehicleActivity;
import com.alrafen.activities.turnin.BaseTurnInActivity;
import com.alrafen.activities.turnin.checklist.holders.AlphaNumericQuestionHolder;
import com.alrafen.activities.turnin.checklist.holders.BaseQuestionHolder;
import com.alrafen.activities.turnin.checklist.holders.BaseViewHolder;
import com.alrafen.activities.turnin.checklist.holders.DateQuestionHolder;
import com.alrafen.activities.turnin.checklist.holders.ESignatureQuestionHolder;
import com.alrafen.activities.turnin.checklist.holders.TitleViewHolder;
import com.alrafen.activities.turnin.checklist.holders.factory.ViewHolderFactory;
import com.alrafen.events.EventDetailKeys;
import com.alrafen.events.EventNames;
import com.alrafen.model.checklist.actions.Action;
import com.alrafen.model.checklist.actions.ActionMessage;
import com.alrafen.model.checklist.questions.QuestionGroup;
import com.alrafen.model.checklist.questions.base.BaseQuestion;
import com.alrafen.model.checklist.response.CheckListResponse;
import com.alrafen.model.conditionreport.ConditionReport;
import com.alrafen.model.purchase.details.PurchaseContext;
import com.alrafen.model.purchase.details.PurchaseDetails;
import com.alrafen.model.vehicle.Vehicle;
import com.alrafen.services.purchase.PurchaseService;
import com.alrafen.services.purchase.listeners.PurchaseServiceListener;
import com.alrafen.services.turnin.listeners.ChecklistResponseListener;
import com.alrafen.services.turnin.listeners.TurnInServiceListener;
import com.alrafen.utils.ContextUtils;
import com.alrafen.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity shows one step of the turn-in (or, for Ally, the grounding) checklist and handles
 * the actions of the response it is handed.
 */
public class CheckListActivity extends BaseTurnInActivity implements View.OnClickListener {

    /**
     * Configuration key for the vehicle that handlePurchaseAction passes on to the purchase
     * screen.
     */
    private static final String CURRENT_VEHICLE = "currentVehicle";
    /**
     * Used both as the key of the question in the response and as the configuration key the answer
     * is stored under.
     */
    private static final String LESSEE_PURCHASE_NEW_VIN = "lesseePurchaseNewVin";

    /**
     * Receives all content built here, in order: the ruler, the holder views and the button
     * column.
     */
    private LinearLayout linearLayout;
    private ViewHolderFactory viewHolderFactory;
    private CheckListResponse response;
    /**
     * Read from the response context; it stays null when there is no response, and the events then
     * log null.
     */
    private String vid;
    /**
     * -1 when the intent carries no process type; only another value is forwarded to the next
     * step.
     */
    private int processType;

    /**
     * the list of holders created dynamically.
     */
    private List<BaseViewHolder> viewHolders = new ArrayList<BaseViewHolder>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the event logging manager, an error is shown and onCreate stops before any
        // layout is set, so every other field keeps its default.
        if (getEventLoggingManager() == null) {
            displayError(getString(R.string.configsNukedErrorTitle), getString(R.string.configsNukedErrorMessage));
            return;
        }
        // The layout is chosen by isAlly(); both layouts must provide scrollView, linearLayout and
        // headerTitle.
        setContentView(getConfigurationManager().isAlly() ? R.layout.check_list_activity_special_layout : R.layout.check_list_activity_layout);

        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // The scroll view takes focus before any of its descendants, so no question field holds
        // focus when the screen opens.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusableInTouchMode(true);
        linearLayout = (LinearLayout) scrollView.findViewById(R.id.linearLayout);

        // This may be null; each build step below checks for that.
        response = (CheckListResponse) getTurnInContext().getPassThroughObject();
        processType = getIntent().getIntExtra(GroundingFindVehicleActivity.PROCESS_TYPE, -1);
        viewHolderFactory = getTurnInContext().getViewHolderFactory();

        // Order matters: the ruler must go first, visibility needs every holder to be in
        // viewHolders because it looks parents up there, and the buttons come last so they sit
        // below the questions.
        buildTitle();
        buildViewHolders();
        determineQuestionVisibility();
        buildActionButtons();
        if (response != null) {
            vid = ContextUtils.getVid(response.getContext());
        }
        getEventLoggingManager().logEvent(EventNames.CHECK_LIST_SCREEN.getName(), EventDetailKeys.VID.getKey(), vid);
    }

    /**
     * False rather than an error when there is no response.
     */
    public boolean wasVehicleGrounded() {
        return response != null && response.wasVehicleGrounded();
    }

    /**
     * The && yields a primitive, so the boxed result is never null.
     */
    public Boolean getEarlyTermOfCANY() {
        return response != null && response.earlyTermOfCaNy();
    }

    private void buildTitle() {
        TextView title = (TextView) findViewById(R.id.headerTitle);
        // With a title, a 1 dp ruler with margins of 30, 10, 30 and 20 dp is added; without one,
        // the header is collapsed to zero height and no ruler is added.
        if (response != null && !TextUtils.isEmpty(response.getTitle())) {
            title.setText(response.getTitle());
            View ruler = new View(this);
            ruler.setBackgroundResource(R.color.specialRulerColor);
            LinearLayout.LayoutParams rulerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpsToPixels(1, this));
            rulerParams.setMargins(Utils.dpsToPixels(30, this), Utils.dpsToPixels(10, this), Utils.dpsToPixels(30, this), Utils.dpsToPixels(20, this));
            linearLayout.addView(ruler, rulerParams);
        } else {
            title.setHeight(0);
        }
    }

    private void buildViewHolders() {
        if (response == null || response.getQuestionGroups() == null) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        for (QuestionGroup group : response.getQuestionGroups()) {
            // A group shown as one cell gets a single holder, with no answer listener and no
            // layout params. When createQuestionGroupHolder returns null, the group falls through
            // to a title plus one holder per question.
            if (group.isDisplayedAsOneCell()) {
                BaseViewHolder holder = createQuestionGroupHolder(group, inflater);
                if (holder != null) {
                    viewHolders.add(holder);
                    linearLayout.addView(holder.getView());
                    continue;
                }
            }

            if (!TextUtils.isEmpty(group.getTitle())) {
                TitleViewHolder holder = viewHolderFactory.createTitleViewHolder(group.getTitle(), inflater);
                if (holder != null) {
                    viewHolders.add(holder);
                    linearLayout.addView(holder.getView());
                }
            }

            for (BaseQuestion question : group.getQuestions()) {
                // Question types without a holder are skipped; they never enter viewHolders, so
                // they are neither validated nor submitted.
                BaseQuestionHolder holder = viewHolderFactory.createQuestionHolder(question, inflater, getDisplayDensity());
                if (holder == null) {
                    continue;
                }
                viewHolders.add(holder);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // A signature pad spans the full width with 10 dp above and 5 dp below; every
                // other question gets 30 dp side margins and no vertical margin.
                if (holder instanceof ESignatureQuestionHolder) {
                    params.setMargins(0, Utils.dpsToPixels(10, this), 0, Utils.dpsToPixels(5, this));
                } else {
                    params.setMargins(Utils.dpsToPixels(30, this), 0, Utils.dpsToPixels(30, this), 0);
                }
                linearLayout.addView(holder.getView(), params);
                // Any answer change reruns the whole visibility pass, and an action raised by an
                // answer goes through the same handleAction as a button tap.
                holder.setBaseQuestionListener(new BaseQuestionHolder.BaseQuestionListener() {
                    @Override
                    public void onAnswerChanged(BaseQuestion question) {
                        determineQuestionVisibility();
                    }

                    @Override
                    public void onActionTriggered(BaseQuestion question, Action action) {
                        handleAction(action);
                    }
                });
                // Saved once the view is built, so handleContinueAction can restore it after an
                // error highlight.
                holder.setOriginalBackground(holder.getView().getBackground());
            }
        }
    }

    /**
     * The checks run in order and the first match wins: expandable, then smart price, then retail
     * price; any other group yields null.
     */
    private BaseViewHolder createQuestionGroupHolder(QuestionGroup group, LayoutInflater inflater) {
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
     * Shows and hides the questions by their dependencies; a question whose parent is hidden is
     * hidden too.
     */
    private void determineQuestionVisibility() {
        // A single pass in list order: when a parent holder comes after its child, the child sees
        // the parent's visibility from the previous pass.
        for (BaseViewHolder holder : viewHolders) {
            if (!(holder instanceof BaseQuestionHolder)) {
                continue;
            }
            BaseQuestionHolder baseHolder = (BaseQuestionHolder) holder;
            BaseQuestion question = baseHolder.getQuestion();
            // Every question is first marked visible and given its holder's answers. Only
            // questions with a visibility dependency are reconsidered, so the view of any other
            // question is never hidden here.
            baseHolder.setVisible(true);
            question.setAnswers(baseHolder.getAnswers());

            if (question.hasVisibilityDependency()) {
                long parentId = question.getQuestionDependency().getQuestionId();
                BaseQuestionHolder parentHolder = (BaseQuestionHolder) findViewHolder(parentId);
                // A parent whose question is missing from the response hides the child. A parent
                // without a holder does not, and the check then uses its answers from the
                // response.
                BaseQuestion parentQuestion = response.getQuestion(parentId);
                if ((parentHolder != null && !parentHolder.isVisible()) || parentQuestion == null) {
                    baseHolder.setVisible(false);
                } else {
                    // Only date and alphanumeric holders are indented under a shown parent, by 30
                    // scaled with the display density.
                    if (baseHolder instanceof DateQuestionHolder) {
                        ((DateQuestionHolder) baseHolder).indentIfNeeded(parentQuestion, 30, getDisplayDensity());
                    } else if (baseHolder instanceof AlphaNumericQuestionHolder) {
                        ((AlphaNumericQuestionHolder) baseHolder).indentIfNeeded(parentQuestion, 30, getDisplayDensity());
                    }
                    baseHolder.setVisible(question.isVisibleBasedOnDependency(parentQuestion));
                }
                // GONE rather than INVISIBLE, so hidden questions take up no space.
                baseHolder.getView().setVisibility(baseHolder.isVisible() ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void buildActionButtons() {
        if (response == null || response.getActionGroup().getActions() == null) {
            return;
        }

        boolean ally = getConfigurationManager().isAlly();
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        buttons.setGravity(Gravity.CENTER);
        for (Action action : response.getActionGroup().getActions()) {
            if (!action.isRenderable()) {
                continue;
            }

            // Each button starts with the alternate style. Continue, purchase, email quote and PDF
            // quote actions get the standard style, ground-another-vehicle always gets the special
            // secondary style whatever isAlly() says, and view-CR gets the condition report style.
            int style = ally ? R.style.specialAlternateButton : R.style.alternateButton;
            int drawable = ally ? R.drawable.special_alternatebutton : R.drawable.alternatebutton;
            if (action.isContinueAction() || action.isPurchaseAction() || action.isEmailQuoteAction() || action.isRequestPDFQuoteAction()) {
                style = ally ? R.style.specialStandardButton : R.style.standardButton;
                drawable = ally ? R.drawable.special_standardbutton : R.drawable.standardbutton;
            } else if (action.isGroundAnotherVehicleAction()) {
                style = R.style.specialSecondaryButton;
                drawable = R.drawable.special_secondarybutton;
            } else if (action.isViewCRAction()) {
                style = R.style.conditionReportButton;
                drawable = R.drawable.conditionreportbutton;
            }

            Button button = new Button(this);
            button.setTextAppearance(this, style);
            button.setBackgroundResource(drawable);
            // onClick casts the tag back to Integer to find the action in the response, so the
            // action id must box to an Integer.
            button.setTag(action.getActionType().getActionId());
            button.setText(action.getLabel());
            button.setOnClickListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpsToPixels(45, this));
            // Buttons are 45 dp tall, with 30 dp side margins and 4 dp below; only the first gets
            // a 30 dp top margin, so with three buttons the top margins are 30, 0 and 0.
            params.setMargins(Utils.dpsToPixels(30, this), Utils.dpsToPixels(buttons.getChildCount() == 0 ? 30 : 0, this),
                    Utils.dpsToPixels(30, this), Utils.dpsToPixels(4, this));
            buttons.addView(button, params);
        }
        linearLayout.addView(buttons);
    }

    @Override
    public void onClick(View view) {
        handleAction(response.getAction((Integer) view.getTag()));
    }

    private void handleAction(final Action action) {
        // With a message, a confirmation dialog comes first. Cancel sends only the message's
        // cancel action to the turn-in service. Accept runs the original action here and then
        // sends the message's accept action. Without a message, the action runs at once.
        if (action.hasMessage()) {
            final ActionMessage message = action.getMessage();
            displayConfirmation(message.getTitle(), message.getBody(), message.getCancelActionLabel(), message.getAcceptActionLabel(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            getTurnInService().performAction(message.getCancelAction());
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            performAction(action);
                            getTurnInService().performAction(message.getAcceptAction());
                        }
                    });
        } else {
            performAction(action);
        }
    }

    private void performAction(Action action) {
        // The first matching predicate decides; an action of no listed type shows an error with
        // its numeric id.
        if (action.isCancelAction() || action.isDoneAction()) {
            getEventLoggingManager().logEvent(EventNames.CHECK_LIST_CANCEL.getName(), EventDetailKeys.VID.getKey(), vid);
            goBackToSearch();
        } else if (action.isContinueAction() || action.isGMFAcceptAction() || action.isGMFTurnInAction()) {
            handleContinueAction(action);
        } else if (action.isViewCRAction()) {
            handleViewConditionReportAction(action);
        } else if (action.isPurchaseAction() || action.isMBPAction()) {
            handlePurchaseAction(action);
        } else if (action.isWebsiteAction()) {
            getEventLoggingManager().logEvent(EventNames.WEBSITE_ACTION.getName(), EventDetailKeys.VID.getKey(), vid);
            // An action without a URL opens the default website.
            if (TextUtils.isEmpty(action.getUrl())) {
                goToWebsite();
            } else {
                goToWebsite(action.getUrl());
            }
        } else if (action.isStartOverAction()) {
            goBackToGroundingFindVehicleActivity();
        } else if (action.isHomePageAction()) {
            goBackToHomePageActivity();
        } else if (action.isGroundAnotherVehicleAction()) {
            goBackToGroundVehicleActivity();
        } else {
            // The %d conversion needs an integral id, or String.format throws
            // IllegalFormatConversionException.
            displayError(getString(R.string.error), String.format("%d unknown action", action.getActionType().getActionId()));
        }
    }

    private void goBackToSearch() {
        // isAlly() chooses which search screen the cancel and done actions return to.
        if (getConfigurationManager().isAlly()) {
            goBackToGroundingFindVehicleActivity();
        } else {
            goBackToFindVehicleActivity();
        }
    }

    private void handleContinueAction(final Action action) {
        // All highlights are cleared first, so only questions that fail this attempt stay marked.
        for (BaseViewHolder holder : viewHolders) {
            if (holder instanceof BaseQuestionHolder) {
                holder.getView().setBackgroundDrawable(((BaseQuestionHolder) holder).getOriginalBackground());
            }
        }

        List<String> errorMessages = new ArrayList<String>();
        for (BaseViewHolder holder : viewHolders) {
            // Hidden questions are skipped, so they are neither validated nor highlighted.
            if (!(holder instanceof BaseQuestionHolder) || !((BaseQuestionHolder) holder).isVisible()) {
                continue;
            }
            BaseQuestion question = ((BaseQuestionHolder) holder).getQuestion();
            question.setAnswers(((BaseQuestionHolder) holder).getAnswers());
            boolean valid = question.isValid();
            // The signature is checked only after the other rules pass, and only for required
            // questions; a missing one adds the required-field error with the field description.
            if (valid && holder instanceof ESignatureQuestionHolder && question.isRequired()) {
                valid = ((ESignatureQuestionHolder) holder).isSignatureProvided();
                if (!valid) {
                    question.addValidationError(R.string.requiredField, question.getFieldDesc());
                }
            }
            // The validation dependency is checked against the parent question from the response;
            // this branch adds no message of its own.
            if (valid && question.hasValidationDependency()
                    && !question.isDependencyValid(response.getQuestion(question.getQuestionDependency().getQuestionId()))) {
                valid = false;
            }
            if (!valid) {
                holder.getView().setBackgroundResource(R.color.errorHighlightColor);
            }
            // Each error becomes text, with its format argument when it has one, and is then
            // cleared so the next attempt starts empty.
            if (question.hasValidationErrors()) {
                for (BaseQuestion.ValidationError error : question.getValidationErrors()) {
                    errorMessages.add(error.hasFormat() ? getString(error.getMessageId(), error.getFormat()) : getString(error.getMessageId()));
                }
                question.clearValidationErrors();
            }
        }
        // Only collected messages stop the submission; a question marked invalid without a message
        // is highlighted but does not block it.
        if (!errorMessages.isEmpty()) {
            displayError(getString(R.string.error), TextUtils.join("\n", errorMessages));
            return;
        }

        // Taken in the response's question order, before the VIN is stored and the request is
        // sent.
        final List<BaseQuestion> questions = visibleQuestions();
        storeLesseePurchaseNewVin();
        // Cancelling the progress dialog cancels the request that is in progress.
        displayProgressDialog(getString(R.string.gettingQuestions), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getTurnInService().cancelCurrentRequest();
            }
        });
        // On success, the next step opens as a new CheckListActivity, and this one is not
        // finished. A validation failure shows the response's messages. A confirmation asks yes or
        // no; yes resends the same questions, action and context through
        // confirmChecklistQuestions.
        getTurnInService().submitChecklistQuestions(questions, action, response.getContext(), new ChecklistResponseListener() {
            @Override
            public void onSuccess(CheckListResponse nextResponse) {
                dismissProgressDialog();
                Intent intent = getActivityFactory().getCheckListActivityIntent(CheckListActivity.this, nextResponse);
                // The process type is forwarded only when this step received one.
                if (processType != -1) {
                    intent.putExtra(GroundingFindVehicleActivity.PROCESS_TYPE, processType);
                }
                startActivity(intent);
            }

            @Override
            public void onFailure(com.alrafen.model.error.Error error) {
                handleServiceFailure(error);
            }

            @Override
            public void onValidationFailure(CheckListResponse invalidResponse) {
                dismissProgressDialog();
                displayError(getString(R.string.error), invalidResponse.getInvalidMessagesAsString());
            }

            @Override
            public void onConfirmation(CheckListResponse confirmResponse) {
                dismissProgressDialog();
                // The same listener handles the confirmed request, so its reply goes through these
                // four branches again.
                final ChecklistResponseListener listener = this;
                displayConfirmation(response.getTitle(),
                        confirmResponse.getConfirmationMessagesAsString(), getString(R.string.no), getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // This progress dialog has no cancel listener, so cancelling it
                                // does not cancel the confirmation request.
                                displayProgressDialog(getString(R.string.gettingQuestions), null);
                                getTurnInService().confirmChecklistQuestions(questions, action, response.getContext(), listener);
                            }
                        });
            }
        });
    }

    private List<BaseQuestion> visibleQuestions() {
        List<BaseQuestion> questions = new ArrayList<BaseQuestion>();
        for (BaseQuestion question : response.getAllQuestions()) {
            // A question without a holder, or with a hidden one, is left out of the submission.
            BaseQuestionHolder holder = (BaseQuestionHolder) findViewHolder(question.getQuestionId());
            if (holder != null && holder.isVisible()) {
                questions.add(question);
            }
        }
        return questions;
    }

    /**
     * Keeps the replacement VIN the lessee gave for the purchase screen.
     */
    private void storeLesseePurchaseNewVin() {
        // When both the question and its holder exist, the answers are first refreshed from the
        // holder. The first answer is stored as text, or null when the answer object is null; if
        // the question is missing or unanswered, the stored value is left unchanged.
        BaseQuestion question = response.getQuestion(LESSEE_PURCHASE_NEW_VIN);
        BaseViewHolder holder = question == null ? null : findViewHolder(question.getQuestionId());
        if (holder != null) {
            question.setAnswers(((BaseQuestionHolder) holder).getAnswers());
        }
        if (question != null && question.hasAnswer()) {
            Object answer = question.getAnswers().get(0).getAnswer();
            getConfigurationManager().setObject(LESSEE_PURCHASE_NEW_VIN, answer == null ? null : answer.toString());
        }
    }

    private void handleViewConditionReportAction(Action action) {
        getEventLoggingManager().logEvent(EventNames.VIEW_CR_ACTION.getName(), EventDetailKeys.VID.getKey(), vid);
        displayProgressDialog(getString(R.string.downloadingConditionReport), null);
        // The report is fetched first, and the condition report screen opens only once it arrives.
        getTurnInService().getConditionReport(action, new TurnInServiceListener<ConditionReport>() {
            @Override
            public void onSuccess(ConditionReport report) {
                dismissProgressDialog();
                startActivity(getActivityFactory().getConditionReportActivityIntent(CheckListActivity.this, report));
            }

            @Override
            public void onFailure(com.alrafen.model.error.Error error) {
                handleServiceFailure(error);
            }
        });
    }

    /**
     * Gets the purchase context and details of the vehicle, then opens the purchase screen.
     */
    private void handlePurchaseAction(Action action) {
        getEventLoggingManager().logEvent(EventNames.PURCHASE_ACTION.getName(), EventDetailKeys.VID.getKey(), vid);
        storeLesseePurchaseNewVin();
        final PurchaseService purchaseService = getServiceFactory().createPurchaseService();
        // The vehicle is read before either request is made and is handed unchanged to the
        // purchase screen.
        final Vehicle vehicle = (Vehicle) getConfigurationManager().getObject(CURRENT_VEHICLE);
        displayProgressDialog(getString(R.string.searchingForVehicle), null);
        // Two chained requests: the purchase context by vid, then the details by that context's
        // auction id. Integer.parseInt throws NumberFormatException if the vid is not a decimal
        // integer.
        purchaseService.getPurchaseContext(Integer.parseInt(action.getVid()), new PurchaseServiceListener<PurchaseContext>() {
            @Override
            public void onSuccess(final PurchaseContext purchaseContext) {
                purchaseService.getPurchaseDetails(purchaseContext.getAuctionId(), new PurchaseServiceListener<PurchaseDetails>() {
                    @Override
                    public void onSuccess(PurchaseDetails purchaseDetails) {
                        dismissProgressDialog();
                        startActivity(getActivityFactory().getPurchaseActivityIntent(CheckListActivity.this, purchaseDetails, purchaseContext, vehicle));
                    }

                    @Override
                    public void onFailure(com.alrafen.model.error.Error error) {
                        handleServiceFailure(error);
                    }
                });
            }

            @Override
            public void onFailure(com.alrafen.model.error.Error error) {
                handleServiceFailure(error);
            }
        });
    }

    /**
     * A linear search over the question holders only. The first holder with the id wins, and null
     * is returned when none has it.
     */
    private BaseViewHolder findViewHolder(long questionId) {
        for (BaseViewHolder holder : viewHolders) {
            if (holder instanceof BaseQuestionHolder && ((BaseQuestionHolder) holder).getQuestion().getQuestionId() == questionId) {
                return holder;
            }
        }
        return null;
    }
}
