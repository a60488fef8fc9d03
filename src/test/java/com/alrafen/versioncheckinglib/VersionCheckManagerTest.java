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

import com.alrafen.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckManagerTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final AtomicBoolean completed = new AtomicBoolean();

    /** Runs the app's update process against the server, which offers the given newest version. */
    private Intent runUpdateProcess(String newest, boolean forced, String applicationKey) throws Exception {
        StandInServer.start().setNewestVersion(newest, forced);
        VersionCheckManager manager = new VersionCheckManager();
        manager.initialize(application, VersionCheckManager.Mode.TEST1, applicationKey);
        manager.runUpdateProcess("com.alrafen", "1.5", () -> completed.set(true));
        Intent started = null;
        for (int i = 0; i < 200 && started == null && !completed.get(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            started = shadowOf(application).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void olderVersionPromptsAndDeclineCompletes() throws Exception {
        Intent prompt = runUpdateProcess("1.6.0", false, "standin-application-key");

        assertNotNull(prompt);
        assertEquals(VersionCheckActivity.class.getName(), prompt.getComponent().getClassName());
        VersionCheckActivity activity = Robolectric.buildActivity(VersionCheckActivity.class, prompt).setup().get();
        View content = activity.findViewById(android.R.id.content);
        Button decline = AppRunner.button(content, "Decline");
        assertEquals(View.VISIBLE, decline.getVisibility());
        decline.performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(completed.get());
        assertTrue(activity.isFinishing());
        boolean declined = false;
        for (Intent broadcast : shadowOf(application).getBroadcastIntents()) {
            declined |= VersionCheckManager.UPGRADE_DECLINED_BROADCAST.equals(broadcast.getAction())
                    && "1.6.0".equals(broadcast.getStringExtra(VersionCheckManager.NEW_VERSION));
        }
        assertTrue(declined);
    }

    @Test
    public void forcedUpdateOffersUpgradeOnly() throws Exception {
        Intent prompt = runUpdateProcess("2.0", true, "standin-application-key");

        VersionCheckActivity activity = Robolectric.buildActivity(VersionCheckActivity.class, prompt).setup().get();
        View content = activity.findViewById(android.R.id.content);
        assertEquals(View.GONE, AppRunner.button(content, "Decline").getVisibility());
        assertEquals(View.VISIBLE, AppRunner.button(content, "Upgrade").getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertFalse(completed.get());
    }

    @Test
    public void newestVersionCompletesWithoutPrompt() throws Exception {
        assertNull(runUpdateProcess("1.5", false, "standin-application-key"));
        assertTrue(completed.get());
    }

    @Test
    public void refusedCheckCompletesWithoutPrompt() throws Exception {
        assertNull(runUpdateProcess("1.6", false, "unknown-key"));
        assertTrue(completed.get());
    }
}
