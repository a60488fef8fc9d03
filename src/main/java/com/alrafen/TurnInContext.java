/*
 * Holds one shared set of app-wide managers and factories and tracks whether the app is in the
 * foreground. initialize builds the managers once, in dependency order, and startup then registers
 * the upgrade receivers, begins event sending and runs a version check. Activities report resumes
 * and pauses; a shared activity count under a lock decides when to move into the background after
 * a delay and when to restore sending, receivers and logging on return. Factories are created
 * lazily on first request and wired with the managers built by initialize.
 */
package com.alrafen;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.adobe.marketing.mobile.AdobeCallback;
import com.adobe.marketing.mobile.Analytics;
import com.adobe.marketing.mobile.Griffon;
import com.adobe.marketing.mobile.Identity;
import com.adobe.marketing.mobile.InvalidInitException;
import com.adobe.marketing.mobile.Lifecycle;
import com.adobe.marketing.mobile.LoggingMode;
import com.adobe.marketing.mobile.MobileCore;
import com.adobe.marketing.mobile.MobileServices;
import com.adobe.marketing.mobile.Signal;
import com.adobe.marketing.mobile.Target;
import com.adobe.marketing.mobile.UserProfile;
import com.alrafen.activities.factory.ActivityFactory;
import com.alrafen.activities.turnin.checklist.holders.factory.ViewHolderFactory;
import com.alrafen.configuration.ConfigurationManager;
import com.alrafen.eventlogginglib.EventLoggingManager;
import com.alrafen.events.EventDetailKeys;
import com.alrafen.events.EventNames;
import com.alrafen.google.GoogleAnalyticsWrapper;
import com.alrafen.http.HttpManager;
import com.alrafen.localization.LocalizationManager;
import com.alrafen.model.builders.factory.BuilderFactory;
import com.alrafen.scanner.ScannerManager;
import com.alrafen.services.factory.ServiceFactory;
import com.alrafen.threads.ThreadManager;
import com.alrafen.versioncheckinglib.VersionCheckManager;
import com.alrafen.versioncheckinglib.VersionCheckProcessListener;

public class TurnInContext
{
    /**
     * Log tag taken from the fully qualified class name.
     */
    private static final String TAG = TurnInContext.class.getName();

    /**
     * Broadcast action sent once the version check started by startup finishes.
     */
    public static final String STARTUP_COMPLETE = "startupcomplete";

    private static TurnInContext instance;
    private ConfigurationManager configurationManager;
    private LocalizationManager localizationManager;
    private Context applicationContext;
    private ActivityFactory activityFactory;
    private ServiceFactory serviceFactory;
    private BuilderFactory builderFactory;
    private ViewHolderFactory viewHolderFactory;
    private boolean initialized;
    private GoogleAnalyticsWrapper googleAnalyticsWrapper;
    private Object passThroughObject;
    private VersionCheckManager versionCheckManager;
    private EventLoggingManager eventLoggingManager;
    private ScannerManager scannerManager;
    private ThreadManager threadManager;
    private HttpManager httpManager;
    /**
     * Number of resumed activities plus one for each version check still running; reaching zero or
     * less starts the move into the background.
     */
    private int activityCount;
    /**
     * Guards activityCount and background across activityResumed, activityPaused and
     * resetBackgroundStatus.
     */
    private Object lifecycleLock = new Object();
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that first
     * builds the instance; delayed background work runs there.
     */
    private Handler handler = new Handler();
    /**
     * Set by the delayed background runnable and cleared on the next resume, which then repeats
     * the startup-style steps.
     */
    private boolean background = false;
    /**
     * The three upgrade receivers are non-null only while registered, so unregister can skip any
     * already removed.
     */
    private BroadcastReceiver upgradeShownReceiver;
    private BroadcastReceiver upgradeAcceptedReceiver;
    private BroadcastReceiver upgradeDeclinedReceiver;

    private TurnInContext()
    {

    }

    /**
     * Lazily creates the single shared instance on first call.
     */
    public static TurnInContext getInstance()
    {
        if (instance == null)
        {
            synchronized (TurnInContext.class)
            {
                instance = new TurnInContext();
            }
        }

        return instance;
    }

    /**
     * Synchronized on the instance and guarded by initialized, so only the first call builds
     * anything; later calls with any context are ignored.
     */
    public void initialize(Context context)
    {
        synchronized (this)
        {
            if (!initialized)
            {
                // Built first because every later step reads configuration from it.
                configurationManager = new ConfigurationManager(context);

                localizationManager = new LocalizationManager();
                // Stored before initializeAlrafenFrameworks, which passes it to the version check
                // manager.
                applicationContext = context.getApplicationContext();

                localizationManager.applyStartupLanguage(context);

                // Must precede initializeAlrafenFrameworks, whose scanner setup reads the
                // analytics wrapper this creates.
                initializeGoogleAnalytics(context);
                initializeAlrafenFrameworks(context);
                initializeHttpManager();

                // Adobe setup runs only when the configuration reports GMF.
                if (getConfigurationManager().isGMF())
                {
                    initializeAdobeExperience(context);
                }

                initialized = true;
            }
        }
    }

    private void initializeGoogleAnalytics(Context context)
    {
        this.googleAnalyticsWrapper = GoogleAnalyticsWrapper.getInstance(context, configurationManager);
        this.googleAnalyticsWrapper.setPrivateLabelId(getConfigurationManager().getPrivateLabelId());
    }

    private void initializeAdobeExperience(Context context)
    {
        // Compares the exact runtime class, so only a plain Application instance is handed to
        // MobileCore; a subclass fails this check.
        if (applicationContext.getClass() == Application.class)
        {
            MobileCore.setApplication((Application) applicationContext);
        }
        MobileCore.setLogLevel(LoggingMode.VERBOSE);

        try
        {
            // Register all AMS extensions
            MobileServices.registerExtension();
            Griffon.registerExtension();
            Target.registerExtension();
            Analytics.registerExtension();
            UserProfile.registerExtension();
            Identity.registerExtension();
            Lifecycle.registerExtension();
            Signal.registerExtension();

            // The callback runs once MobileCore has started and then applies the app ID from
            // configuration.
            MobileCore.start(new AdobeCallback()
            {
                @Override
                public void call(Object context)
                {
                    MobileCore.configureWithAppID(configurationManager.getAdobeExperienceKey());
                }
            });
        }
        catch (InvalidInitException invalidInitException)
        {
            Log.d(TAG, "ADOBE Experience init error");
        }
    }

    /**
     * Must run after initialize, since it uses the event logging and version check managers built
     * there. Passing the context to runVersionCheck is what makes the STARTUP_COMPLETE broadcast
     * fire.
     */
    public void startup(Context context, Application application)
    {
        registerForUpgradeNotifications(context);
        // Sends whatever is already queued right away, then starts periodic sending.
        eventLoggingManager.sendEvents();
        eventLoggingManager.sendEventsEvery(1);
        runVersionCheck(context);
    }

    /**
     * Maps the configured environment to a mode for both libraries, then creates, configures and
     * initializes them, and finally the scanner manager that depends on them.
     */
    private void initializeAlrafenFrameworks(Context context)
    {
        VersionCheckManager.Mode versionCheckMode;
        EventLoggingManager.Mode eventLoggingMode;
        String environment = configurationManager.getEnvironment();

        switch (environment)
        {
            // Several environment names share one mode: uat5 uses UAT1 and test3 uses TEST1; any
            // name not listed uses DEBUG.
            case "release":
                versionCheckMode = VersionCheckManager.Mode.RELEASE;
                eventLoggingMode = EventLoggingManager.Mode.RELEASE;
                break;
            case "uat1":
            case "uat5":
                versionCheckMode = VersionCheckManager.Mode.UAT1;
                eventLoggingMode = EventLoggingManager.Mode.UAT1;
                break;
            case "test1":
            case "test3":
                versionCheckMode = VersionCheckManager.Mode.TEST1;
                eventLoggingMode = EventLoggingManager.Mode.TEST1;
                break;
            default:
                versionCheckMode = VersionCheckManager.Mode.DEBUG;
                eventLoggingMode = EventLoggingManager.Mode.DEBUG;
                break;
        }

        this.versionCheckManager = new VersionCheckManager();
        this.eventLoggingManager = new EventLoggingManager();

        // Library logging is turned on for every environment except release.
        if (!configurationManager.getEnvironment().equalsIgnoreCase("release"))
        {
            this.versionCheckManager.enableLogging(true);
            this.eventLoggingManager.enableLogging(true);
        }

        this.versionCheckManager.initialize(applicationContext, versionCheckMode, configurationManager.getApplicationKey());
        this.versionCheckManager.setLanguage(localizationManager.getCurrentLanguage());
        // The private label id is passed as text, for example id 12 becomes "12".
        this.eventLoggingManager.initialize(context, eventLoggingMode, Integer.toString(configurationManager.getPrivateLabelId()), configurationManager.getApplicationKey());
        this.eventLoggingManager.setApplicationVersion(configurationManager.getFullAppVersion());

        initializeScannerManager(context);
    }

    /**
     * Reads the event logging manager and analytics wrapper through getters, so both must already
     * exist.
     */
    private void initializeScannerManager(Context context)
    {
        this.scannerManager = new ScannerManager();
        this.scannerManager.setEventLoggingManager(getEventLoggingManager());
        this.scannerManager.setGoogleAnalyticsWrapper(getGoogleAnalyticsWrapper());
    }

    private void initializeThreadManager()
    {
        this.threadManager = new ThreadManager();
    }

    /**
     * Creates the thread manager first so the HTTP manager receives a non-null one.
     */
    private void initializeHttpManager()
    {
        initializeThreadManager();

        this.httpManager = new HttpManager();
        this.httpManager.setThreadManager(this.threadManager);
        this.httpManager.setConfigurationManager(this.configurationManager);
    }

    public ConfigurationManager getConfigurationManager()
    {
        return configurationManager;
    }

    public LocalizationManager getLocalizationManager()
    {
        return localizationManager;
    }

    public EventLoggingManager getEventLoggingManager()
    {
        return eventLoggingManager;
    }

    public ScannerManager getScannerManager()
    {
        return scannerManager;
    }

    @SuppressWarnings("unused")
    public Object getPassThroughObject()
    {
        return passThroughObject;
    }

    @SuppressWarnings("unused")
    public boolean isInitialized()
    {
        return initialized;
    }

    @SuppressWarnings("unused")
    public GoogleAnalyticsWrapper getGoogleAnalyticsWrapper()
    {
        return googleAnalyticsWrapper;
    }

    /**
     * Stores an arbitrary object for later retrieval through getPassThroughObject; nothing here
     * reads it otherwise.
     */
    public void setPassThroughObject(Object obj)
    {
        passThroughObject = obj;
    }

    @SuppressWarnings("unused")
    public ActivityFactory getActivityFactory()
    {
        if (activityFactory == null)
        {
            activityFactory = new ActivityFactory();
        }

        return activityFactory;
    }

     /**
      * Builds and wires the factory on first call only, using the managers set by initialize;
      * called earlier, it would receive null managers and fail at the HTTP manager call.
      */
     public ServiceFactory getServiceFactory()
    {
        if (serviceFactory == null)
        {
            serviceFactory = new ServiceFactory(applicationContext);
            serviceFactory.setConfigurationManager(configurationManager);
            serviceFactory.setLocalizationManager(localizationManager);
            serviceFactory.setEventLoggingManager(eventLoggingManager);
            serviceFactory.setGoogleAnalyticsWrapper(googleAnalyticsWrapper);
            // Calling getBuilderFactory here ensures the builderFactory field is set before it is
            // used two lines below.
            serviceFactory.setBuilderfactory(getBuilderFactory());
            serviceFactory.setHttpManager(httpManager);

            // The HTTP manager receives its error builder only when the service factory is first
            // created.
            this.httpManager.setErrorBuilder(this.builderFactory.createErrorBuilder());
        }

        return serviceFactory;
    }

    public BuilderFactory getBuilderFactory()
    {
        if (builderFactory == null)
        {
            builderFactory = new BuilderFactory();
        }

        return builderFactory;
    }

    public ViewHolderFactory getViewHolderFactory()
    {
        if (viewHolderFactory == null)
        {
            viewHolderFactory = new ViewHolderFactory();
        }

        return viewHolderFactory;
    }

    /**
     * Clearing the flag under the lock makes the next resume skip the return-from-background
     * steps.
     */
    public void resetBackgroundStatus()
    {
        synchronized (lifecycleLock)
        {
            background = false;
        }
    }

    /**
     * Removing every pending callback cancels a background move still waiting on its delay; for
     * example, a pause then a resume 400 ms later leaves the app in the foreground with nothing
     * re-run.
     */
    public void activityResumed(Context context)
    {
        synchronized (lifecycleLock)
        {
            activityCount++;
            handler.removeCallbacksAndMessages(null);

            // True only if the delayed background runnable already ran, in which case sessions,
            // receivers and sending are restored.
            if (background)
            {
                Log.d(TAG, "Coming out of the background");
                registerForUpgradeNotifications(context);
                // Periodic sending stopped when the app went into the background.
                eventLoggingManager.sendEventsEvery(1);
                eventLoggingManager.logEvent(EventNames.APPLICATION_START.getName());

                if (configurationManager.isLoggedIn())
                {
                    eventLoggingManager.logEvent(EventNames.SESSION_START.getName());
                }

                background = false;

                // Passing null means no STARTUP_COMPLETE broadcast is sent for checks run on
                // return from the background.
                runVersionCheck(null);
            }
        }
    }

    private void runVersionCheck(final Context context)
    {
        // Counts the running check like an open activity, so activityPaused cannot reach zero
        // until onComplete takes it back off, as a pause would, under the lock.
        activityCount++;

        // The listener's onComplete reverses the count increment above through activityPaused,
        // using the application context.
        versionCheckManager.runUpdateProcess(configurationManager.getApplicationId(), configurationManager.getAppVersionName(), new VersionCheckProcessListener()
        {
            @Override
            public void onComplete()
            {
                activityPaused(applicationContext);
                Log.d(TAG, "Version check complete");

                // Only the check launched by startup carries a context, so only it announces
                // startup completion.
                if (context != null)
                {
                    Intent intent = new Intent();
                    intent.setAction(TurnInContext.STARTUP_COMPLETE);
                    context.sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Decrements the count and, when it reaches zero or less, waits one second before going to the
     * background, giving a following resume time to cancel it.
     */
    public void activityPaused(final Context context)
    {
        synchronized (lifecycleLock)
        {
            activityCount--;

            if (activityCount <= 0)
            {
                Runnable sendEventsRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Returns early if initialize never created the event logging manager.
                        if (eventLoggingManager == null)
                        {
                            return;
                        }

                        eventLoggingManager.stopSendingEvents();
                        Log.d(TAG, "Going into the background");
                        // Uses the context passed to activityPaused; receivers are registered on
                        // the application context, which unregister also resolves.
                        unregisterUpgradeNotifications(context);

                        if (configurationManager.isLoggedIn())
                        {
                            eventLoggingManager.logEvent(EventNames.SESSION_END.getName());
                        }

                        getGoogleAnalyticsWrapper().endSession();

                        background = true;

                        // Queues a final send half a second later. Example: the last pause at 0 ms
                        // moves to the background at 1000 ms and sends at 1500 ms, unless a resume
                        // at 1200 ms removes that pending send.
                        sendEventsDelayed();
                    }
                };
                handler.postDelayed(sendEventsRunnable, 1000);
            }
        }
    }

    private void sendEventsDelayed()
    {
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                eventLoggingManager.sendEvents();
            }
        };

        handler.postDelayed(runnable, 500);
    }

    private void registerForUpgradeNotifications(Context context)
    {
        // Removing any existing receivers first keeps repeated calls, from startup and each
        // return, from leaving duplicate registrations.
        unregisterUpgradeNotifications(context);

        upgradeShownReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                logUpgradeEvent(EventNames.UPGRADE_SHOWN, intent);
            }
        };

        upgradeAcceptedReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                logUpgradeEvent(EventNames.UPGRADE_ACCEPTED, intent);
            }
        };

        upgradeDeclinedReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                logUpgradeEvent(EventNames.UPGRADE_DECLINED, intent);
            }
        };

        // Registering on the application context lets a later call with any activity context
        // unregister the same receivers.
        context.getApplicationContext().registerReceiver(upgradeShownReceiver, new IntentFilter(VersionCheckManager.UPGRADE_SHOWN_BROADCAST));
        context.getApplicationContext().registerReceiver(upgradeAcceptedReceiver, new IntentFilter(VersionCheckManager.UPGRADE_ACCEPTED_BROADCAST));
        context.getApplicationContext().registerReceiver(upgradeDeclinedReceiver, new IntentFilter(VersionCheckManager.UPGRADE_DECLINED_BROADCAST));
    }

    /**
     * Logs the event with the current and new version strings taken from the broadcast extras as
     * two detail key and value pairs.
     */
    private void logUpgradeEvent(EventNames eventName, Intent intent)
    {
        String currentVersion = intent.getExtras().getString(VersionCheckManager.CURRENT_VERSION);
        String newVersion = intent.getExtras().getString(VersionCheckManager.NEW_VERSION);

        getEventLoggingManager().logEvent(eventName.getName(), EventDetailKeys.CURRENT_VERSION.getKey(), currentVersion, EventDetailKeys.NEW_VERSION.getKey(), newVersion);
    }

    /**
     * Each receiver is unregistered only if set and then cleared, since Android throws when
     * unregistering a receiver that is not registered.
     */
    private void unregisterUpgradeNotifications(Context context)
    {
        if (upgradeShownReceiver != null)
        {
            context.getApplicationContext().unregisterReceiver(upgradeShownReceiver);
            upgradeShownReceiver = null;
        }

        if (upgradeAcceptedReceiver != null)
        {
            context.getApplicationContext().unregisterReceiver(upgradeAcceptedReceiver);
            upgradeAcceptedReceiver = null;
        }

        if (upgradeDeclinedReceiver != null)
        {
            context.getApplicationContext().unregisterReceiver(upgradeDeclinedReceiver);
            upgradeDeclinedReceiver = null;
        }
    }
}
