package com.alrafen.activities.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.alrafen.AppRunner;
import com.alrafen.R;
import com.alrafen.activities.login.LoginActivity;
import com.alrafen.activities.login.SpecialLoginActivity;
import com.alrafen.versioncheckinglib.VersionCheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startsToTheSignInScreen() throws Exception {
        AppRunner.newProcess(1).setNewestVersion("1.5", false);
        Robolectric.buildActivity(SplashActivity.class).setup();

        LoginActivity login = AppRunner.next(LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginButton).getVisibility());
    }

    @Test
    public void allyStartsToItsOwnSignInScreen() throws Exception {
        AppRunner.newProcess(2).setNewestVersion("1.5", false);
        Robolectric.buildActivity(SplashActivity.class).setup();

        assertNotNull(AppRunner.next(SpecialLoginActivity.class).findViewById(R.id.loginButton));
    }

    @Test
    public void newerVersionPromptsFirstAndDeclineGoesOnToSignIn() throws Exception {
        StandInServer server = AppRunner.newProcess(1);
        server.setNewestVersion("1.6", false);
        Robolectric.buildActivity(SplashActivity.class).setup();

        VersionCheckActivity prompt = AppRunner.next(VersionCheckActivity.class);
        AppRunner.button(prompt.findViewById(android.R.id.content), "Decline").performClick();

        AppRunner.next(LoginActivity.class);
    }
}
