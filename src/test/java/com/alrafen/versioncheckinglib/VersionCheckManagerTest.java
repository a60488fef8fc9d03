/*
 * Robolectric tests that drive VersionCheckManager's update process for package "com.alrafen" at
 * installed version "1.5" against a local test server. Each test sets the newest version the
 * server offers and whether it is forced. Each then checks the prompt activity that gets started,
 * its buttons, the broadcasts sent and whether the completion callback ran. The shared polling
 * helper returns the first started activity, or null once the process completes without one. One
 * test instead asks a new manager directly whether a saved forced update is offered again.
 */
package com.alrafen.versioncheckinglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.alrafen.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckManagerTest {

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Set by the completion callback passed to the update process. JUnit builds a new test
     * instance for each test, so it starts false every time.
     */
    private final AtomicBoolean completed = new AtomicBoolean();

    /** Runs the app's update process against the server, which offers the given newest version. */
    private Intent runUpdateProcess(String newest, boolean forced, String applicationKey) throws Exception {
        return runUpdateProcess(manager(applicationKey), newest, forced);
    }

    /** The app's manager, as a new process sets it up, against the test server's base URL. */
    private VersionCheckManager manager(String applicationKey) {
        VersionCheckManager manager = new VersionCheckManager();
        // A new manager for each call. In the forced-update test, a second one sees the saved
        // update only if that state is kept outside the first instance.
        manager.initialize(application, VersionCheckManager.Mode.TEST1, applicationKey);
        return manager;
    }

    private Intent runUpdateProcess(VersionCheckManager manager, String newest, boolean forced) throws Exception {
        // The server must offer its version before the manager asks. Otherwise the check would not
        // see it.
        StandInServer.start().setNewestVersion(newest, forced);
        manager.runUpdateProcess("com.alrafen", "1.5", () -> completed.set(true));
        Intent started = null;
        // At most 200 rounds of 25 ms, so about 5 seconds. The loop stops at the first started
        // activity or once completion is set. If neither happens, it returns null.
        for (int i = 0; i < 200 && started == null && !completed.get(); i++) {
            // The sleep gives work off the main thread time to finish, and idling the main looper
            // then runs what it posted, such as starting the prompt.
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            // This takes the intent off the shadow's queue, so each started activity is seen once.
            started = shadowOf(application).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void olderVersionPromptsAndDeclineCompletes() throws Exception {
        Intent prompt = runUpdateProcess("1.6.0", false, "standin-application-key");

        assertNotNull(prompt);
        assertEquals(VersionCheckActivity.class.getName(), prompt.getComponent().getClassName());
        // Building from the prompt intent gives the activity the extras the manager put in it.
        VersionCheckActivity activity = Robolectric.buildActivity(VersionCheckActivity.class, prompt).setup().get();
        View content = activity.findViewById(android.R.id.content);
        Button decline = AppRunner.button(content, "Decline");
        assertEquals(View.VISIBLE, decline.getVisibility());
        decline.performClick();
        // Runs what the click posted to the main thread, so the completion flag and the broadcast
        // can be checked.
        ShadowLooper.idleMainLooper();

        assertTrue(completed.get());
        assertTrue(activity.isFinishing());
        boolean declined = false;
        // Passes if any recorded broadcast has the declined action and names "1.6.0" as the new
        // version.
        for (Intent broadcast : shadowOf(application).getBroadcastIntents()) {
            declined |= VersionCheckManager.UPGRADE_DECLINED_BROADCAST.equals(broadcast.getAction())
                    && "1.6.0".equals(broadcast.getStringExtra(VersionCheckManager.NEW_VERSION));
        }
        assertTrue(declined);
    }

    @Test
    public void forcedUpdateOffersUpgradeOnly() throws Exception {
        // "1.5.1-rc1" is offered as forced over installed "1.5", and the test expects it to be
        // prompted as newer.
        Intent prompt = runUpdateProcess("1.5.1-rc1", true, "standin-application-key");

        VersionCheckActivity activity = Robolectric.buildActivity(VersionCheckActivity.class, prompt).setup().get();
        View content = activity.findViewById(android.R.id.content);
        assertEquals(View.GONE, AppRunner.button(content, "Decline").getVisibility());
        assertEquals(View.VISIBLE, AppRunner.button(content, "Upgrade").getVisibility());
        // In forced mode, going back neither closes the prompt nor completes the process.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertFalse(completed.get());

        // The next check, in a new process, offers the saved forced update again.
        AtomicReference<Update> found = new AtomicReference<>();
        manager("standin-application-key").checkForUpdate("com.alrafen", "1.5", new VersionCheckListener() {
            public void onUpdateFound(Update update) { found.set(update); }
            public void onFailed(Error error) { }
            public void onNoUpdateFound() { }
        });
        // The assertion reads found right after checkForUpdate, so it relies on the saved update
        // being reported before the call returns.
        assertEquals("1.5.1-rc1", found.get().getCurrentVersion());
    }

    @Test
    public void configuredUrlWithItsOwnParameterKeepsTheOthersApart() throws Exception {
        VersionCheckManager manager = new VersionCheckManager();
        manager.initialize(application, VersionCheckManager.Mode.TEST1,
                "https://api.test1.example/loggerAPI/rest/services/checkAppVersion?applicationId=com.alrafen", "standin-application-key");
        assertNotNull(runUpdateProcess(manager, "1.6", false));
    }

    @Test
    public void updateFoundAfterTheActivityLeftCompletesTheProcess() throws Exception {
        StandInServer.start().setNewestVersion("1.6", false);
        VersionCheckManager manager = manager("standin-application-key");
        // The activity is only created, not set up, and the listener is removed straight after.
        // Completion is still expected.
        manager.runUpdateProcess("com.alrafen", "1.5", Robolectric.buildActivity(AppCompatActivity.class).get(), () -> completed.set(true));
        manager.removeListener();

        assertTrue(AppRunner.waitFor(completed::get));
    }

    @Test
    public void newestVersionCompletesWithoutPrompt() throws Exception {
        // The offered version equals the installed one, so no prompt starts and the process
        // completes.
        assertNull(runUpdateProcess("1.5", false, "standin-application-key"));
        assertTrue(completed.get());
    }

    @Test
    public void refusedCheckCompletesWithoutPrompt() throws Exception {
        // With a key other than the one the server accepts, no prompt starts, and the completion
        // callback must still run.
        assertNull(runUpdateProcess("1.6", false, "unknown-key"));
        assertTrue(completed.get());
    }
}
