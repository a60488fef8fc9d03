/*
 * Coordinates update checks against a remote version service and, optionally, the prompt shown to
 * the user. initialize must run first: it builds a VersionCheckService for the chosen mode's
 * endpoint, and the public check methods otherwise throw IllegalStateException. checkForUpdate
 * only relays the service's result to a VersionCheckListener. runUpdateProcess also launches
 * VersionCheckActivity, then registers local receivers for its accept and decline broadcasts.
 * Those receivers re-send the events as app-wide broadcasts and persist the "do not show" choice.
 * The running flag and dialogShowing allow one check at a time, and each finishing path calls
 * doneRunning to clear them.
 */
package com.alrafen.versioncheckinglib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alrafen.versioncheckinglib.internal.Logger;
import com.alrafen.versioncheckinglib.internal.VersionCheckService;
import com.alrafen.versioncheckinglib.internal.VersionCheckServiceListener;

import java.security.InvalidParameterException;
import java.util.concurrent.atomic.AtomicBoolean;

public class VersionCheckManager {

    /**
     * Actions and extra keys of the app-wide broadcasts sent when the prompt is shown, accepted or
     * declined. CURRENT_VERSION carries the caller's client version and NEW_VERSION the version
     * reported by the Update.
     */
    public static String UPGRADE_SHOWN_BROADCAST = "UPGRADE_SHOWN_BROADCAST";
    public static String UPGRADE_ACCEPTED_BROADCAST = "UPGRADE_ACCEPTED_BROADCAST";
    public static String UPGRADE_DECLINED_BROADCAST = "UPGRADE_DECLINED_BROADCAST";
    public static String CURRENT_VERSION = "CURRENT_VERSION";
    public static String NEW_VERSION = "NEW_VERSION";

    private static final String TEST1_URL = "https://api.test1.example";
    private static final String TEST2_URL = "https://api.test2.example";
    private static final String TEST3_URL = "https://api.test3.example";
    private static final String UAT1_URL = "https://api.uat1.example";
    private static final String UAT5_URL = "https://api.uat5.example";
    private static final String RELEASE_URL = "https://api.example";
    private static final String DEBUG_URL = "http://dev.example:8280";
    private static final String END_POINT = "/loggerAPI/rest/services/checkAppVersion";
    /**
     * Serves as both the shared preference key and the decline broadcast's extra key, so it must
     * match VersionCheckActivity.DO_NOT_SHOW.
     */
    private static final String DO_NOT_SHOW = "donotshow";
    /**
     * Returned by getVersion.
     */
    private static final String VERSION = "4.1";

    private static final String VERSION_CHECK_PREFS = "versioncheck";

    private Context context;
    private Mode mode;
    private String restUrl;
    private String applicationKey;
    /**
     * Set when a prompt intent is built and cleared only by doneRunning, so it stays true while
     * the prompt awaits an answer.
     */
    private boolean dialogShowing;
    private String language;

    private BroadcastReceiver acceptedReceiver;
    private BroadcastReceiver declinedReceiver;
    private VersionCheckService versionCheckService;

    private boolean initialized;
    /**
     * Claimed by isRunning with compareAndSet and released by doneRunning; created in initialize,
     * so it is null before then.
     */
    private AtomicBoolean running;

    /**
     * The activity that launches the prompt in the activity-taking runUpdateProcess; cleared by
     * removeListener.
     */
    private AppCompatActivity activity;

    public enum Mode {
        DEBUG, TEST1, TEST2, TEST3, UAT1, UAT5, RELEASE
    }

    /**
     * Derives the endpoint from the mode through getDefaultRestUrl, so a DEBUG or unmatched mode
     * gets the debug host.
     */
    public void initialize(Context context, Mode mode, String applicationKey) {
        initialize(context, mode, getDefaultRestUrl(mode), applicationKey);
    }

    public void initialize(Context context, Mode mode, String restUrl, String applicationKey) {
        // A second call is ignored silently, even with a different context, mode, URL or key.
        if (initialized) {
            return;
        }

        if (context == null) {
            throw new InvalidParameterException("Context is a required parameter when intializing the version check manager");
        }

        if (applicationKey == null) {
            throw new InvalidParameterException("Application key is a required parameter when intializing the version check manager");
        }

        this.context = context;
        this.mode = mode;
        this.restUrl = restUrl;
        this.applicationKey = applicationKey;
        Logger.getInstance().d("Initialized");
        Logger.getInstance().d("Mode: " + mode);
        Logger.getInstance().d("Application key: " + applicationKey);
        Logger.getInstance().d("Rest url: " + restUrl);

        this.versionCheckService = new VersionCheckService(context, mode, applicationKey, restUrl);
        // Any mode other than RELEASE is treated as an internal environment.
        this.versionCheckService.setInternalEnvironment(!mode.equals(Mode.RELEASE));
        // Resets the language to "en" at initialization; setLanguage changes it, and each check
        // passes the current value to the service and to the prompt.
        this.language = "en";
        this.running = new AtomicBoolean(false);
        this.initialized = true;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Uses the service created in initialize, so it must not be called before initialize.
     */
    public void setCooldown(long cooldownTime) {
        Logger.getInstance().d("Cooldown: " + cooldownTime);
        this.versionCheckService.setCooldownTime(cooldownTime);
    }

    public void checkForUpdate(String applicationId, String clientVersion, VersionCheckListener listener) {
        assertInitialized();
        assertRequiredParameters(applicationId, clientVersion, listener);
        // isRunning both tests and claims the flag. When a check is already in progress the call
        // returns with no callback at all.
        if (isRunning()) {
            return;
        }

        Logger.getInstance().d(String.format("Checking for update for application %s and version %s", applicationId, clientVersion));
        versionCheckService.setLanguage(language);
        versionCheckService.checkForUpdate(applicationId, clientVersion, new VersionCheckServiceListener() {
            @Override
            public void onUpdateFound(Update update) {
                // The caller is notified before doneRunning, so a new check started inside this
                // callback is still refused as running.
                listener.onUpdateFound(update);
                doneRunning();
            }

            @Override
            public void onFailed(Error error) {
                listener.onFailed(error);
                doneRunning();
            }

            @Override
            public void onNoUpdateFound() {
                listener.onNoUpdateFound();
                doneRunning();
            }
        });
    }

    public void runUpdateProcess(final String applicationId, final String clientVersion, final VersionCheckProcessListener listener) {
        assertInitialized();
        assertRequiredParameters(applicationId, clientVersion, listener);
        // Also refuses while a prompt from an earlier run is waiting for an answer.
        if (isRunning() || dialogShowing) {
            return;
        }

        Logger.getInstance().d(String.format("Running update process for application %s and version %s", applicationId, clientVersion));
        versionCheckService.setLanguage(language);
        versionCheckService.checkForUpdate(applicationId, clientVersion, new VersionCheckServiceListener() {
            @Override
            public void onUpdateFound(Update update) {
                if (update == null) {
                    Logger.getInstance().d("Update is null...");
                    listener.onComplete();
                    doneRunning();
                    return;
                }
                // A stored "do not show" choice suppresses only optional updates; forced updates
                // are always shown.
                if (context.getSharedPreferences(VERSION_CHECK_PREFS, Context.MODE_PRIVATE).getBoolean(DO_NOT_SHOW, false) && !update.isForcedUpdate()) {
                    Logger.getInstance().d("User doesn't want us to bother them with this optional update");
                    listener.onComplete();
                    doneRunning();
                    return;
                }

                // Launched from the stored context rather than an activity, so the intent gets
                // FLAG_ACTIVITY_NEW_TASK, which Android requires for that. The run stays claimed
                // until a dialog receiver calls doneRunning.
                context.startActivity(buildUpdateDialogIntent(update, true));
                sendUpgradeShownBroadcast(clientVersion, update);
                // Accepting calls doneRunning but not listener.onComplete; only declining, or an
                // early return, calls onComplete.
                listenForDialogEvents(clientVersion, update, listener);
            }

            @Override
            public void onFailed(Error error) {
                // A failure is reported as plain completion; the Error is not passed on.
                listener.onComplete();
                doneRunning();
            }

            @Override
            public void onNoUpdateFound() {
                listener.onComplete();
                doneRunning();
            }
        });
    }

    private AppCompatActivity getActivity() {
        return this.activity;
    }

    public void removeListener() {
        // After this, a result arriving for an activity-based run takes the no-activity path and
        // completes without showing the prompt.
        this.activity = null;
    }

    public void runUpdateProcess(final String applicationId, final String clientVersion, AppCompatActivity activity, final VersionCheckProcessListener listener) {
        assertInitialized();
        assertRequiredParameters(applicationId, clientVersion, listener);
        if (isRunning() || dialogShowing) {
            return;
        }

        this.activity = activity;
        Logger.getInstance().d(String.format("Running update process for application %s and version %s", applicationId, clientVersion));
        versionCheckService.setLanguage(language);
        versionCheckService.checkForUpdate(applicationId, clientVersion, new VersionCheckServiceListener() {
            @Override
            public void onUpdateFound(Update update) {
                // With no activity to show the prompt, the process completes as if none were found.
                if (getActivity() == null || update == null || !isActivityStillAlive()) {
                    Logger.getInstance().d("No activity set or update is null");
                    listener.onComplete();
                    doneRunning();
                    return;
                }
                if (context.getSharedPreferences(VERSION_CHECK_PREFS, Context.MODE_PRIVATE).getBoolean(DO_NOT_SHOW, false) && !update.isForcedUpdate()) {
                    Logger.getInstance().d("User doesn't want us to bother them with this optional update");
                    listener.onComplete();
                    doneRunning();
                    return;
                }

                // Started from the caller's activity, so no new-task flag is added.
                getActivity().startActivity(buildUpdateDialogIntent(update, false));
                sendUpgradeShownBroadcast(clientVersion, update);
                listenForDialogEvents(clientVersion, update, listener);
            }

            @Override
            public void onFailed(Error error) {
                listener.onComplete();
                doneRunning();
            }

            @Override
            public void onNoUpdateFound() {
                listener.onComplete();
                doneRunning();
            }
        });
    }

    /**
     * Marks dialogShowing as a side effect, so it is called only when the prompt is about to be
     * launched.
     */
    private Intent buildUpdateDialogIntent(Update update, boolean newTask) {
        dialogShowing = true;
        Intent intent = new Intent(context, VersionCheckActivity.class);
        intent.putExtra(VersionCheckActivity.UPDATE, update);
        intent.putExtra(VersionCheckActivity.LANGUAGE, language);
        if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * Uses context.sendBroadcast, so this goes out as a regular app-wide broadcast, unlike the
     * local broadcasts exchanged with VersionCheckActivity.
     */
    private void sendUpgradeShownBroadcast(String clientVersion, Update update) {
        Intent upgradeShownIntent = new Intent();
        upgradeShownIntent.putExtra(CURRENT_VERSION, clientVersion);
        upgradeShownIntent.putExtra(NEW_VERSION, update.getCurrentVersion());
        upgradeShownIntent.setAction(UPGRADE_SHOWN_BROADCAST);
        context.sendBroadcast(upgradeShownIntent);
    }

    private void listenForDialogEvents(final String clientVersion, final Update update, final VersionCheckProcessListener listener) {
        listenForUpdateDeclined(update, clientVersion, listener);
        listenForUpdateAccepted(update, clientVersion);
    }

    /**
     * Registered only for optional updates, matching the activity hiding its decline button for
     * forced ones. Any receiver left from an earlier prompt is removed first so one decline is not
     * handled twice.
     */
    private void listenForUpdateDeclined(final Update update, final String clientVersion, final VersionCheckProcessListener listener) {
        if (!update.isForcedUpdate()) {
            if (declinedReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(declinedReceiver);
            }

            declinedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Both receivers are removed first, so one answer ends the process only once.
                    unregisterReceivers();
                    SharedPreferences.Editor editor = context.getSharedPreferences(VERSION_CHECK_PREFS, Context.MODE_PRIVATE).edit();
                    // The checkbox state is written on every decline, so declining with it
                    // unchecked sets the stored choice back to false.
                    editor.putBoolean(DO_NOT_SHOW, intent.getExtras().getBoolean(DO_NOT_SHOW));
                    editor.apply();

                    Intent upgradeDeclinedIntent = new Intent();
                    upgradeDeclinedIntent.setAction(UPGRADE_DECLINED_BROADCAST);
                    upgradeDeclinedIntent.putExtra(CURRENT_VERSION, clientVersion);
                    upgradeDeclinedIntent.putExtra(NEW_VERSION, update.getCurrentVersion());
                    context.sendBroadcast(upgradeDeclinedIntent);

                    listener.onComplete();
                    doneRunning();
                }
            };

            LocalBroadcastManager.getInstance(context).registerReceiver(declinedReceiver, new IntentFilter(VersionCheckActivity.DECLINED_BROADCAST));
        }
    }

    /**
     * Registered for forced and optional updates alike; it unregisters both receivers and releases
     * the run, but does not call the process listener.
     */
    private void listenForUpdateAccepted(final Update update, final String clientVersion) {
        if (acceptedReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(acceptedReceiver);
        }

        acceptedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intent upgradeAcceptedIntent = new Intent();
                upgradeAcceptedIntent.setAction(UPGRADE_ACCEPTED_BROADCAST);
                upgradeAcceptedIntent.putExtra(CURRENT_VERSION, clientVersion);
                upgradeAcceptedIntent.putExtra(NEW_VERSION, update.getCurrentVersion());
                context.sendBroadcast(upgradeAcceptedIntent);

                unregisterReceivers();
                doneRunning();
            }
        };

        LocalBroadcastManager.getInstance(context).registerReceiver(acceptedReceiver, new IntentFilter(VersionCheckActivity.ACCEPTED_BROADCAST));
    }

    private void unregisterReceivers() {
        if (acceptedReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(acceptedReceiver);
        }

        if (declinedReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(declinedReceiver);
        }
    }

    private void assertRequiredParameters(String applicationId, String clientVersion, Object listener) {
        if (applicationId == null) {
            throw new InvalidParameterException("applicationId is a required parameter when checking for an update");
        }

        if (clientVersion == null) {
            throw new InvalidParameterException("applicationId is a required parameter when checking for an update");
        }

        if (listener == null) {
            throw new InvalidParameterException("listener is a required parameter when checking for an update");
        }
    }

    private String getDefaultRestUrl(Mode mode) {
        String baseUrl;
        if (mode.equals(Mode.TEST1)) {
            baseUrl = TEST1_URL;
        } else if (mode.equals(Mode.TEST2)) {
            baseUrl = TEST2_URL;
        } else if (mode.equals(Mode.TEST3)) {
            baseUrl = TEST3_URL;
        } else if (mode.equals(Mode.UAT1)) {
            baseUrl = UAT1_URL;
        } else if (mode.equals(Mode.UAT5)) {
            baseUrl = UAT5_URL;
        } else if (mode.equals(Mode.RELEASE)) {
            baseUrl = RELEASE_URL;
        } else {
            baseUrl = DEBUG_URL;
        }

        return baseUrl + END_POINT;
    }

    private void assertInitialized() {
        if (!initialized) {
            throw new IllegalStateException("The version check manager must be initialized before being used");
        }
    }

    public void enableLogging(boolean enable) {
        Logger.getInstance().enableLogging(enable);
    }

    private boolean isRunning() {
        // compareAndSet(false, true) succeeds only for the first caller: from false it sets true
        // and returns false (not running); a second caller finds true and is refused.
        if (!running.compareAndSet(false, true)) {
            Logger.getInstance().d("Update process is already running, please wait for the return");
            return true;
        } else {
            return false;
        }
    }

    private void doneRunning() {
        this.running.set(false);
        dialogShowing = false;
        // Called on every finishing path, including failures and declines, so the service records
        // a request time for each of them.
        versionCheckService.saveLastRequestTime();
    }

    private boolean isActivityStillAlive() {
        if (getActivity() == null) {
            return false;
        }

        // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices rely on
        // the isFinishing check alone.
        if (isJellyBeanMR1() && getActivity().isDestroyed()) {
            return false;
        }

        return !getActivity().isFinishing();
    }

    private boolean isJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public String getVersion() {
        return VERSION;
    }
}
