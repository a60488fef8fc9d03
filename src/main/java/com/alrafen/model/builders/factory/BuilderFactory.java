/*
 * Assembles the JSON-to-model builders by constructing each one and injecting its sub-builders
 * through setters, so callers receive a builder whose whole dependency tree is wired. Create
 * methods build fresh instances on every call, so returned builders never share sub-builders. The
 * one exception is createErrorBuilder, which lazily creates a single ErrorBuilder and returns it
 * on every later call to the same factory. ConditionReportBuilder, for one, depends on this wiring
 * and fails if its setters are skipped.
 */
package com.alrafen.model.builders.factory;

import com.alrafen.model.builders.checklist.actions.ActionBuilder;
import com.alrafen.model.builders.checklist.actions.ActionGroupBuilder;
import com.alrafen.model.builders.checklist.actions.ActionMessageBuilder;
import com.alrafen.model.builders.checklist.questions.AlphaNumericQuestionBuilder;
import com.alrafen.model.builders.checklist.questions.BaseQuestionBuilder;
import com.alrafen.model.builders.checklist.questions.DateQuestionBuilder;
import com.alrafen.model.builders.checklist.questions.ESignatureQuestionBuilder;
import com.alrafen.model.builders.checklist.questions.EmailQuestionBuilder;
import com.alrafen.model.builders.checklist.questions.InfoQuestionBuilder;
import com.alrafen.model.builders.checklist.questions.NumericQuestionBuilder;
import com.alrafen.model.builders.checklist.questions.PhoneQuestionBuilder;
import com.alrafen.model.builders.checklist.questions.PositiveNumericQuestionBuilder;
import com.alrafen.model.builders.checklist.questions.QuestionDependencyBuilder;
import com.alrafen.model.builders.checklist.questions.QuestionGroupBuilder;
import com.alrafen.model.builders.checklist.questions.QuestionsBuilder;
import com.alrafen.model.builders.checklist.questions.TextQuestionBuilder;
import com.alrafen.model.builders.checklist.questions.selection.SelectionQuestionBuilder;
import com.alrafen.model.builders.checklist.questions.selection.SelectionQuestionChoiceBuilder;
import com.alrafen.model.builders.checklist.response.AnswerSubmissionBuilder;
import com.alrafen.model.builders.checklist.response.CheckListResponseBuilder;
import com.alrafen.model.builders.conditionreport.CompanyBuilder;
import com.alrafen.model.builders.conditionreport.ConditionReportBuilder;
import com.alrafen.model.builders.conditionreport.DamageBuilder;
import com.alrafen.model.builders.error.ErrorBuilder;
import com.alrafen.model.builders.newsfeed.HomeMessagesBuilder;
import com.alrafen.model.builders.organization.OrganizationBuilder;
import com.alrafen.model.builders.purchase.common.LineItemBuilder;
import com.alrafen.model.builders.purchase.details.AbpoPriceBuilder;
import com.alrafen.model.builders.purchase.details.PaymentMethodBuilder;
import com.alrafen.model.builders.purchase.details.PurchaseContextBuilder;
import com.alrafen.model.builders.purchase.details.PurchaseDetailsBuilder;
import com.alrafen.model.builders.purchase.details.ServiceBuilder;
import com.alrafen.model.builders.purchase.details.ServiceTypeBuilder;
import com.alrafen.model.builders.purchase.details.SettlementBuilder;
import com.alrafen.model.builders.purchase.details.TransportTermsAndConditionsBuilder;
import com.alrafen.model.builders.purchase.response.PurchaseResponseBuilder;
import com.alrafen.model.builders.user.TermsOfUseBuilder;
import com.alrafen.model.builders.user.UserBuilder;
import com.alrafen.model.builders.vehicle.VehicleBodyTypeBuilder;
import com.alrafen.model.builders.vehicle.VehicleBuilder;

/**
 * A Factory for creating builders.
 */
public class BuilderFactory {

    /**
     * Cached ErrorBuilder, null until the first createErrorBuilder call and then reused for the
     * lifetime of this factory.
     */
    private ErrorBuilder errorBuilder;

    /**
     * Each call creates a new OrganizationBuilder and TermsOfUseBuilder for the returned
     * UserBuilder, so separate UserBuilders do not share them.
     */
    public UserBuilder createUserBuilder () {
        UserBuilder userBuilder = new UserBuilder();
        userBuilder.setOrganizationBuilder(createOrganizationBuilder());
        userBuilder.setTermsOfUseBuilder(createTermsOfUseBuilder());

        return userBuilder;
    }

    /**
     * Leaf builder with no sub-builders to inject; a new one is returned on every call.
     */
    public OrganizationBuilder createOrganizationBuilder () {
        return new OrganizationBuilder();
    }

    public TermsOfUseBuilder createTermsOfUseBuilder () {
        return new TermsOfUseBuilder();
    }

    /**
     * The vehicle builder receives its own body-type builder.
     */
    public VehicleBuilder createVehicleBuilder () {
        VehicleBuilder vehicleBuilder = new VehicleBuilder();
        vehicleBuilder.setVehicleBodyTypeBuilder(createVehicleBodyTypeBuilder());
        return vehicleBuilder;
    }

    public VehicleBodyTypeBuilder createVehicleBodyTypeBuilder () {
        return new VehicleBodyTypeBuilder();
    }

    /**
     * Leaf builder with nothing to wire.
     */
    public HomeMessagesBuilder createHomeMessagesBuilder () {
        return new HomeMessagesBuilder();
    }

    /**
     * Wires the three parts of a checklist response. The ActionGroupBuilder given here is separate
     * from the ones each question builder receives through createQuestionBuilder.
     */
    public CheckListResponseBuilder createCheckListResponseBuilder () {
        CheckListResponseBuilder checkListResponseBuilder = new CheckListResponseBuilder();
        checkListResponseBuilder.setQuestionGroupBuilder(createQuestionGroupBuilder());
        checkListResponseBuilder.setActionGroupBuilder(createActionGroupBuilder());
        checkListResponseBuilder.setAnswerSubmissionBuilder(createAnswerSubmissionBuilder());
        return checkListResponseBuilder;
    }

    public AnswerSubmissionBuilder createAnswerSubmissionBuilder () {
        return new AnswerSubmissionBuilder();
    }

    /**
     * The group builder hands individual questions to a freshly wired QuestionsBuilder.
     */
    public QuestionGroupBuilder createQuestionGroupBuilder () {
        QuestionGroupBuilder questionGroupBuilder = new QuestionGroupBuilder();
        questionGroupBuilder.setQuestionsBuilder(createQuestionBuilder());
        return questionGroupBuilder;
    }

    /**
     * Registers one builder per question type, ten in all, and every one passes through
     * configureBaseQuestionBuilderDependencies. A single call therefore creates ten
     * QuestionDependencyBuilders and ten ActionGroupBuilders, each with its own nested pair of
     * ActionBuilders.
     */
    public QuestionsBuilder createQuestionBuilder () {
        QuestionsBuilder questionsBuilder = new QuestionsBuilder();
        questionsBuilder.setAlphaNumericQuestionBuilder(createAlphaNumericQuestionBuilder());
        questionsBuilder.setDateQuestionBuilder(createDateQuestionBuilder());
        questionsBuilder.setEmailQuestionBuilder(createEmailQuestionBuilder());
        questionsBuilder.seteSignatureQuestionBuilder(createESignatureQuestionBuilder());
        questionsBuilder.setInfoQuestionBuilder(createInfoQuestionBuilder());
        questionsBuilder.setNumericQuestionBuilder(createNumericQuestionBuilder());
        questionsBuilder.setPositiveNumericQuestionBuilder(createPositiveNumericQuestionBuilder());
        questionsBuilder.setPhoneQuestionBuilder(createPhoneQuestionBuilder());
        questionsBuilder.setSelectionQuestionBuilder(createSelectionQuestionBuilder());
        questionsBuilder.setTextQuestionBuilder(createTextQuestionBuilder());
        return questionsBuilder;
    }

    /**
     * Gives a question builder the dependencies declared on BaseQuestionBuilder: a new
     * question-dependency builder and a new action group builder. A question type added here must
     * also go through this call, or it will not receive those dependencies from the factory.
     */
    private void configureBaseQuestionBuilderDependencies (BaseQuestionBuilder baseQuestionBuilder) {
        baseQuestionBuilder.setQuestionDependencyBuilder(createQuestionDependencyBuilder());
        baseQuestionBuilder.setActionGroupBuilder(createActionGroupBuilder());
    }

    /**
     * Selection questions also need a choice builder, which is set after the shared dependencies.
     */
    public SelectionQuestionBuilder createSelectionQuestionBuilder () {
        SelectionQuestionBuilder selectionQuestionBuilder = new SelectionQuestionBuilder();
        configureBaseQuestionBuilderDependencies(selectionQuestionBuilder);
        selectionQuestionBuilder.setSelectionQuestionChoiceBuilder(createSelectionQuestionChoiceBuilder());
        return selectionQuestionBuilder;
    }

    /**
     * Leaf builder; a new one is made for each selection question builder.
     */
    public SelectionQuestionChoiceBuilder createSelectionQuestionChoiceBuilder () {
        return new SelectionQuestionChoiceBuilder();
    }

    public TextQuestionBuilder createTextQuestionBuilder () {
        TextQuestionBuilder textQuestionBuilder = new TextQuestionBuilder();
        configureBaseQuestionBuilderDependencies(textQuestionBuilder);
        return textQuestionBuilder;
    }

    public ESignatureQuestionBuilder createESignatureQuestionBuilder () {
        ESignatureQuestionBuilder eSignatureQuestionBuilder = new ESignatureQuestionBuilder();
        configureBaseQuestionBuilderDependencies(eSignatureQuestionBuilder);
        return eSignatureQuestionBuilder;
    }

    public AlphaNumericQuestionBuilder createAlphaNumericQuestionBuilder () {
        AlphaNumericQuestionBuilder alphaNumericQuestionBuilder = new AlphaNumericQuestionBuilder();
        configureBaseQuestionBuilderDependencies(alphaNumericQuestionBuilder);
        return alphaNumericQuestionBuilder;
    }

    public NumericQuestionBuilder createNumericQuestionBuilder () {
        NumericQuestionBuilder numericQuestionBuilder = new NumericQuestionBuilder();
        configureBaseQuestionBuilderDependencies(numericQuestionBuilder);
        return numericQuestionBuilder;
    }

    public PositiveNumericQuestionBuilder createPositiveNumericQuestionBuilder () {
        PositiveNumericQuestionBuilder positiveNumericQuestionBuilder = new PositiveNumericQuestionBuilder();
        configureBaseQuestionBuilderDependencies(positiveNumericQuestionBuilder);
        return positiveNumericQuestionBuilder;
    }

    public DateQuestionBuilder createDateQuestionBuilder () {
        DateQuestionBuilder dateQuestionBuilder = new DateQuestionBuilder();
        configureBaseQuestionBuilderDependencies(dateQuestionBuilder);
        return dateQuestionBuilder;
    }

    public PhoneQuestionBuilder createPhoneQuestionBuilder () {
        PhoneQuestionBuilder phoneQuestionBuilder = new PhoneQuestionBuilder();
        configureBaseQuestionBuilderDependencies(phoneQuestionBuilder);
        return phoneQuestionBuilder;
    }

    public EmailQuestionBuilder createEmailQuestionBuilder () {
        EmailQuestionBuilder emailQuestionBuilder = new EmailQuestionBuilder();
        configureBaseQuestionBuilderDependencies(emailQuestionBuilder);
        return emailQuestionBuilder;
    }

    /**
     * Leaf builder; a new one is made for every question builder that is configured.
     */
    public QuestionDependencyBuilder createQuestionDependencyBuilder () {
        return new QuestionDependencyBuilder();
    }

    /**
     * Builds a two-level action tree. The outer ActionBuilder is created with a message builder,
     * and that message builder then gets an inner ActionBuilder created without one, so the
     * nesting stops after one message level. The second call relies on the first having passed
     * true; with false there would be no message builder to configure.
     */
    public ActionGroupBuilder createActionGroupBuilder () {
        ActionGroupBuilder actionGroupBuilder = new ActionGroupBuilder();
        actionGroupBuilder.setActionBuilder(createActionBuilder(true));
        actionGroupBuilder.getActionBuilder().getActionMessageBuilder().setActionBuilder(createActionBuilder(false));
        return actionGroupBuilder;
    }

    /**
     * The flag decides only whether an ActionMessageBuilder is attached; with false the returned
     * builder has none.
     */
    public ActionBuilder createActionBuilder (boolean createMessage) {
        ActionBuilder actionBuilder = new ActionBuilder();
        if (createMessage) {
            actionBuilder.setActionMessageBuilder(createActionMessageBuilder());
        }

        return actionBuilder;
    }

    /**
     * Leaf builder, created only when createActionBuilder is asked for a message builder.
     */
    public ActionMessageBuilder createActionMessageBuilder () {
        return new ActionMessageBuilder();
    }

    /**
     * The first call creates and stores the ErrorBuilder, and every later call returns that same
     * instance, unlike the other create methods here.
     */
    public ErrorBuilder createErrorBuilder () {
        if (errorBuilder != null) {
            return errorBuilder;
        }

        errorBuilder = new ErrorBuilder();

        return errorBuilder;
    }

    public InfoQuestionBuilder createInfoQuestionBuilder () {
        InfoQuestionBuilder infoQuestionBuilder = new InfoQuestionBuilder();
        configureBaseQuestionBuilderDependencies(infoQuestionBuilder);
        return infoQuestionBuilder;
    }

    /**
     * Sets both sub-builders before returning, which buildConditionReport needs so that delegating
     * damages and company does not throw NullPointerException.
     */
    public ConditionReportBuilder createConditionReportBuilder () {
        ConditionReportBuilder conditionReportBuilder = new ConditionReportBuilder();
        conditionReportBuilder.setDamageBuilder(createDamageBuilder());
        conditionReportBuilder.setCompanyBuilder(createCompanyBuilder());
        return conditionReportBuilder;
    }

    /**
     * Leaf builders with no setters to call; createConditionReportBuilder uses both.
     */
    public DamageBuilder createDamageBuilder () {
        return new DamageBuilder();
    }

    public CompanyBuilder createCompanyBuilder () {
        return new CompanyBuilder();
    }

    /**
     * Injects five sub-builders. The LineItemBuilder here is its own instance, not shared with the
     * purchase response or AbpoPriceBuilder builders.
     */
    public PurchaseDetailsBuilder createPurchaseDetailsBuilder () {
        PurchaseDetailsBuilder purchaseDetailsBuilder = new PurchaseDetailsBuilder();
        purchaseDetailsBuilder.setPaymentMethodBuilder(createPaymentMethodBuilder());
        purchaseDetailsBuilder.setServiceTypeBuilder(createServiceTypeBuilder());
        purchaseDetailsBuilder.setLineItemBuilder(createLineItemBuilder());
        purchaseDetailsBuilder.setSettlementBuilder(createSettlementBuilder());
        purchaseDetailsBuilder.setTransportTermsAndConditionsBuilder(createTransportTermsAndConditionsBuilder());
        return purchaseDetailsBuilder;
    }

    public PaymentMethodBuilder createPaymentMethodBuilder () {
        return new PaymentMethodBuilder();
    }

    /**
     * Purchase responses get only a line-item builder of their own.
     */
    public PurchaseResponseBuilder createPurchaseResponseBuilder () {
        PurchaseResponseBuilder purchaseResponseBuilder = new PurchaseResponseBuilder();
        purchaseResponseBuilder.setLineItemBuilder(createLineItemBuilder());
        return purchaseResponseBuilder;
    }

    /**
     * The service-type builder gets its own ServiceBuilder.
     */
    public ServiceTypeBuilder createServiceTypeBuilder () {
        ServiceTypeBuilder serviceTypeBuilder = new ServiceTypeBuilder();
        serviceTypeBuilder.setServiceBuilder(createServiceBuilder());
        return serviceTypeBuilder;
    }

    public ServiceBuilder createServiceBuilder () {
        return new ServiceBuilder();
    }

    /**
     * Called by three purchase builders, each of which gets a separate instance.
     */
    public LineItemBuilder createLineItemBuilder () {
        return new LineItemBuilder();
    }

    public SettlementBuilder createSettlementBuilder () {
        return new SettlementBuilder();
    }

    public TransportTermsAndConditionsBuilder createTransportTermsAndConditionsBuilder () {
        return new TransportTermsAndConditionsBuilder();
    }

    /**
     * AbpoPriceBuilder also receives a separate LineItemBuilder.
     */
    public AbpoPriceBuilder createAbpoPriceBuilder () {
        AbpoPriceBuilder abpoPriceBuilder = new AbpoPriceBuilder();
        abpoPriceBuilder.setLineItemBuilder(createLineItemBuilder());
        return abpoPriceBuilder;
    }

    /**
     * Chains down: PurchaseContextBuilder gets an AbpoPriceBuilder, which in turn gets its own
     * LineItemBuilder, all created fresh on each call.
     */
    public PurchaseContextBuilder createPurchaseContextBuilder () {
        PurchaseContextBuilder purchaseContextBuilder = new PurchaseContextBuilder();
        purchaseContextBuilder.setAbpoPriceBuilder(createAbpoPriceBuilder());
        return purchaseContextBuilder;
    }

}
