/*
 * Creates and wires the service implementations: each create method builds a new instance, passes
 * it the shared context, managers and an error builder through configureService, then adds the
 * model builders that service needs from the builder factory. The managers and builder factory
 * arrive through setters after construction and must be set before any create call. A missing
 * builder factory makes configureService fail, while a missing manager is simply passed on as
 * null. Each call returns a new service, but all services receive the same manager references.
 */
package com.alrafen.services.factory;

import android.content.Context;

import com.alrafen.configuration.ConfigurationManager;
import com.alrafen.eventlogginglib.EventLoggingManager;
import com.alrafen.google.GoogleAnalyticsWrapper;
import com.alrafen.http.HttpManager;
import com.alrafen.localization.LocalizationManager;
import com.alrafen.model.builders.factory.BuilderFactory;
import com.alrafen.services.BaseService;
import com.alrafen.services.authentication.AuthenticationService;
import com.alrafen.services.authentication.impl.AuthenticationServiceImpl;
import com.alrafen.services.integration.IntegrationService;
import com.alrafen.services.integration.impl.IntegrationServiceImpl;
import com.alrafen.services.purchase.PurchaseService;
import com.alrafen.services.purchase.impl.PurchaseServiceImpl;
import com.alrafen.services.turnin.TurnInService;
import com.alrafen.services.turnin.impl.TurnInServiceImpl;
import com.alrafen.services.user.UserService;
import com.alrafen.services.user.impl.UserServiceImpl;

public class ServiceFactory {

    /**
     * Kept for the factory's lifetime and passed to every service it creates.
     */
    private Context applicationContext;

    /* Manager and builder references */
    private ConfigurationManager configurationManager;
    private LocalizationManager localizationManager;
    private HttpManager httpManager;
    private EventLoggingManager eventLoggingManager;
    private GoogleAnalyticsWrapper googleAnalyticsWrapper;
    /**
     * Asked for builders on every create call, including one error builder for each service in
     * configureService.
     */
    private BuilderFactory builderfactory;

    /**
     * Constructor
     *
     * @param applicationContext Base context of the application
     */
    public ServiceFactory(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Setters affect only services created afterwards, because configureService copies the
     * references at creation time and services already built keep the ones they were given.
     */
    public void setBuilderfactory(BuilderFactory builderfactory) {
        this.builderfactory = builderfactory;
    }

    public void setConfigurationManager(ConfigurationManager configurationManager) {
        this.configurationManager = configurationManager;
    }

    public void setLocalizationManager(LocalizationManager localizationManager) {
        this.localizationManager = localizationManager;
    }

    public void setEventLoggingManager(EventLoggingManager eventLoggingManager) {
        this.eventLoggingManager = eventLoggingManager;
    }

    public void setHttpManager(HttpManager httpManager) {
        this.httpManager = httpManager;
    }

    public void setGoogleAnalyticsWrapper(GoogleAnalyticsWrapper googleAnalyticsWrapper) {
        this.googleAnalyticsWrapper = googleAnalyticsWrapper;
    }

    /**
     * Besides the common managers, the user service needs a user builder and a terms-of-use
     * builder.
     */
    public UserService createUserService() {
        UserServiceImpl userService = new UserServiceImpl();
        configureService(userService);
        // Populate the builders
        userService.setUserBuilder(this.builderfactory.createUserBuilder());
        userService.setTermsOfUseBuilder(this.builderfactory.createTermsOfUseBuilder());

        return userService;
    }

    /**
     * Each authentication service is its own instance with its own current request, so cancelling
     * on one leaves others untouched.
     */
    public AuthenticationService createAuthenticationService() {
        AuthenticationServiceImpl authenticationService = new AuthenticationServiceImpl();
        configureService(authenticationService);
        // Needed before authenticateUser's success callback runs, since that callback builds the
        // user from the reply with this builder.
        authenticationService.setUserBuilder(this.builderfactory.createUserBuilder());
        return authenticationService;
    }

    /**
     * The turn-in service gets four builders: checklist response, condition report, vehicle and
     * home messages.
     */
    public TurnInService createTurnInService() {
        TurnInServiceImpl turnInService = new TurnInServiceImpl();
        configureService(turnInService);
        turnInService.setCheckListResponseBuilder(this.builderfactory.createCheckListResponseBuilder());
        turnInService.setConditionReportBuilder(this.builderfactory.createConditionReportBuilder());
        turnInService.setVehicleBuilder(this.builderfactory.createVehicleBuilder());
        turnInService.setHomeMessagesBuilder(this.builderfactory.createHomeMessagesBuilder());

        return turnInService;
    }

    /**
     * The purchase service gets builders for details, response and context.
     */
    public PurchaseService createPurchaseService() {
        PurchaseServiceImpl purchaseService = new PurchaseServiceImpl();
        configureService(purchaseService);
        purchaseService.setPurchaseDetailsBuilder(this.builderfactory.createPurchaseDetailsBuilder());
        purchaseService.setPurchaseResponseBuilder(this.builderfactory.createPurchaseResponseBuilder());
        purchaseService.setPurchaseContextBuilder(this.builderfactory.createPurchaseContextBuilder());

        return purchaseService;
    }

    /**
     * The integration service needs no model builders, only the common configuration.
     */
    public IntegrationService createIntegrationService() {
        IntegrationServiceImpl integrationService = new IntegrationServiceImpl();
        configureService(integrationService);
        return integrationService;
    }

    /**
     * Generic function which configures a base service with all the managers
     *
     * @param baseService BaseService
     */
    private void configureService(BaseService baseService) {
        // Every service gets the same context, managers and a newly requested error builder;
        // services rely on these through the base class getters.
        baseService.setApplicationContext(this.applicationContext);

        // Populate the managers into the service
        baseService.setConfigurationManager(this.configurationManager);
        baseService.setLocalizationManager(this.localizationManager);
        baseService.setEventLoggingManager(this.eventLoggingManager);
        baseService.setGoogleAnalyticsWrapper(this.googleAnalyticsWrapper);
        baseService.setHttpManager(this.httpManager);

        // Populate the error builder
        baseService.setErrorBuilder(this.builderfactory.createErrorBuilder());
    }

}
