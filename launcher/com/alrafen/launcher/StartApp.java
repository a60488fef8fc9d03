/*
 * Drives the app's startup inside Robolectric with native graphics. StandInServer is started,
 * SplashActivity is built through its full lifecycle, and then the main looper is pumped while
 * each activity the app starts in its own package is built in turn. This continues until 3 s pass
 * with no new start, or 15 s pass in all. The last activity built is then reported: its class name
 * and its visible texts, gathered depth-first by texts and collectTexts, are printed, and its
 * window is drawn at 1080 by 1920 into a PNG.
 */
package com.alrafen.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alrafen.activities.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The host's part of starting the app: starts the stand-in server, launches SplashActivity as
 * Android launches its launcher activity, starts each activity the app asks for until one stays,
 * then prints that screen (activity and visible texts) and saves a screenshot of it.
 * Run: mvn test -Dtest=StartApp -Dbrand=N (see the README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Application application = RuntimeEnvironment.getApplication();
        // setup() runs create, start, resume and visible, so screen holds the splash activity
        // until a later start is built.
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        long deadline = System.currentTimeMillis() + 15000;
        long quietSince = System.currentTimeMillis();
        // The loop ends at the 15 s deadline or after 3 s without a new start; quietSince moves on
        // each build, so starts at 1 s and 2 s end the loop near 5 s.
        while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 3000) {
            // Runs the tasks due on the main looper, so starts posted by the current activity are
            // queued before the next started intent is read.
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(application).getNextStartedActivity();
            // Only intents naming a component in the app's own package are built; any other start
            // is dropped and does not reset quietSince.
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(application.getPackageName())) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // Passing the intent gives the new activity its extras through getIntent(); the
                // previous activity is left as it is.
                screen = Robolectric.buildActivity(type, next).setup().get();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }

        View content = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : texts(content)) {
            System.out.println("  " + text);
        }

        // Exact measure specs and an explicit layout give the view tree a fixed 1080 by 1920 size
        // before it is drawn into a bitmap of the same size.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        // The system property screenshot overrides the output path; the target directory must
        // already exist, or FileOutputStream throws and the test fails.
        String file = System.getProperty("screenshot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    /**
     * The texts a view tree shows, in order; list rows included.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    /**
     * Walks the tree in pre-order: a view that is INVISIBLE or GONE skips its whole subtree, and
     * empty texts are left out. For a ListView, each row comes from the adapter's getView with no
     * recycled view, so every item is listed, including rows off screen, instead of the list's
     * current children; with no adapter, no rows are listed.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ListView) {
            ListAdapter adapter = ((ListView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                collectTexts(adapter.getView(i, null, (ViewGroup) view), texts);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
