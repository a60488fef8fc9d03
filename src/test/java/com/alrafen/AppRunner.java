package com.alrafen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Runs the app as Android would for a test: a fresh process (the app's singletons cleared), the
 * brand the build would set, the stand-in server, and the activities it starts, one after the other.
 */
public final class AppRunner {

    private AppRunner() {
    }

    /**
     * A new process of the given brand's build, with the server running.
     */
    public static StandInServer newProcess(int privateLabelId) throws Exception {
        Field instance = TurnInContext.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application application = RuntimeEnvironment.getApplication();
        PackageInfo packageInfo = shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName());
        if (packageInfo.applicationInfo.metaData == null) {
            packageInfo.applicationInfo.metaData = new Bundle();
        }
        packageInfo.applicationInfo.metaData.putInt("privateLabelId", privateLabelId);
        return StandInServer.start();
    }

    /**
     * Starts a new process of the brand's build from its launcher, through the startup, to the
     * sign-in screen it opens.
     */
    public static <T extends Activity> T startToSignIn(int privateLabelId, Class<T> signInScreen) throws Exception {
        newProcess(privateLabelId).setNewestVersion("1.5", false);
        Robolectric.buildActivity(com.alrafen.activities.splash.SplashActivity.class).setup();
        T screen = next(signInScreen);
        // Splash screens of earlier processes in this test, never stopped here, open one each too.
        ShadowLooper.idleMainLooper();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            ShadowLooper.idleMainLooper();
        }
        return screen;
    }

    /**
     * Types the credentials on a sign-in screen and taps Sign in.
     */
    public static void signIn(Activity signInScreen, String username, String password) {
        ((android.widget.EditText) signInScreen.findViewById(R.id.usernameEditText)).setText(username);
        ((android.widget.EditText) signInScreen.findViewById(R.id.passwordEditText)).setText(password);
        signInScreen.findViewById(R.id.loginButton).performClick();
    }

    /**
     * The message of the dialog the app shows, once it shows one.
     */
    public static String dialogMessage() throws InterruptedException {
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && !(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog)
                && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Idles the main thread until the condition holds, for at most ten seconds.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }

    /**
     * The next intent the app starts an activity with, once it starts one.
     */
    public static Intent nextIntent() throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Waits for the next activity the app starts and starts it, as Android would.
     */
    public static <T extends Activity> T next(Class<T> type) throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(application).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(type.getName()));
        if (started[0] == null || !started[0].getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + started[0]);
        }
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /**
     * The button with this text in a view tree, or null.
     */
    public static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The texts a view tree shows, in order; list rows included.
     */
    public static java.util.List<String> texts(View view) {
        return com.alrafen.launcher.StartApp.texts(view);
    }
}
