/*
 * Checks where the splash screen leads for two brands and with a newer-version prompt. It also
 * checks that the event log's periodic sending stops when the app goes to the background and
 * restarts when it returns. Each test starts a process through AppRunner.newProcess, sets the
 * newest version the server reports, then builds SplashActivity and follows the activities it
 * starts. Sending state is read from EventLoggingManager's private intervalTask field by
 * reflection, so renaming that field breaks these tests.
 */
package com.alrafen.activities.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alrafen.AppRunner;
import com.alrafen.R;
import com.alrafen.TurnInContext;
import com.alrafen.eventlogginglib.EventLoggingManager;
import com.alrafen.activities.login.LoginActivity;
import com.alrafen.activities.login.SpecialLoginActivity;
import com.alrafen.versioncheckinglib.VersionCheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startsToTheSignInScreen() throws Exception {
        // With 1.5 as the newest version there is no update prompt here, while 1.6 in the third
        // test does prompt.
        AppRunner.newProcess(1).setNewestVersion("1.5", false);
        Robolectric.buildActivity(SplashActivity.class).setup();

        LoginActivity login = AppRunner.next(LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginButton).getVisibility());
    }

    @Test
    public void allyStartsToItsOwnSignInScreen() throws Exception {
        AppRunner.newProcess(2).setNewestVersion("1.5", false);
        Robolectric.buildActivity(SplashActivity.class).setup();

        // Brand 2 opens SpecialLoginActivity instead of LoginActivity.
        assertNotNull(AppRunner.next(SpecialLoginActivity.class).findViewById(R.id.loginButton));
    }

    @Test
    public void newerVersionPromptsFirstAndDeclineGoesOnToSignIn() throws Exception {
        StandInServer server = AppRunner.newProcess(1);
        server.setNewestVersion("1.6", false);
        Robolectric.buildActivity(SplashActivity.class).setup();

        VersionCheckActivity prompt = AppRunner.next(VersionCheckActivity.class);
        // Declining the update must still continue to sign-in.
        AppRunner.button(prompt.findViewById(android.R.id.content), "Decline").performClick();

        AppRunner.next(LoginActivity.class);
    }

    /** The event log's periodic sending, as the app last scheduled it. */
    private static Future<?> periodicSending() {
        try {
            // Reads the Future held by the current TurnInContext's manager. A missing or renamed
            // field fails the test as an AssertionError.
            Field task = EventLoggingManager.class.getDeclaredField("intervalTask");
            task.setAccessible(true);
            return (Future<?>) task.get(TurnInContext.getInstance().getEventLoggingManager());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void backgroundStopsSendingAndReturningStartsIt() throws Exception {
        AppRunner.newProcess(1).setNewestVersion("1.5", false);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The login screen is built from the intent the splash screen started. Both screens
        // therefore exist, and both must stop before the app counts as in the background.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, AppRunner.nextIntent()).setup();

        // Home: a second after the last screen leaves, the app is in the background.
        splash.pause().stop();
        login.pause().stop();
        // Advances the main looper by one second, past the delay that follows the last stop.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(periodicSending().isCancelled());

        // Back after the version check's cool-down, and Home again while that check still runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("versioncheck", 0).edit().clear().commit();
        // Sending is expected to be running again right after the resume.
        login.restart().resume();
        assertFalse(periodicSending().isCancelled());
        login.pause().stop();
        // The main looper is advanced one second at a time while polling, until the task reads as
        // cancelled.
        assertTrue(AppRunner.waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return periodicSending().isCancelled();
        }));

        // The splash screen, shown and left once more, has nothing left to unregister.
        splash.restart().stop();
    }
}
