/*
 * Boots the app under Robolectric and follows the screens it opens. launch resolves the launcher
 * intent and builds each activity through its resumed state. settle then runs it until it starts
 * an activity with an explicit component, and show prints the activity's texts and saves a PNG.
 * The intent that settle returns drives the next round. Because both runs happen in one test, the
 * second sees whatever the first left behind.
 */
package com.obmevia.babycam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command (not part of the test run): launches the manifest's launcher as Android does, the
 * Application first, follows each screen it opens, prints its visible texts and writes a PNG of it under target/.
 * It runs twice: a first run, then a second one with the preferences that the first left.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        launch("first-run");
        launch("second-run");
    }

    static void launch(String run) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("== " + run + ": " + app.getClass().getName() + " started, launching " + intent.getComponent().getClassName());
        // The walk stops after three screens or as soon as settle returns null.
        for (int screen = 1; intent != null && screen <= 3; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives the activity through create, start, resume and becoming visible.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            Intent next = settle(activity);
            show(activity, run + "-" + screen);
            intent = next;
        }
    }

    /** Lets the screen run (main looper and background work) until it opens another screen or 10 s pass. */
    static Intent settle(Activity activity) throws InterruptedException {
        // Each round advances the main looper 200 ms and sleeps 50 ms of real time for background
        // threads: 50 rounds give 10 s of looper time and about 2.5 s real time before returning
        // null.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            // getNextStartedActivity removes the intent from the queue, so an intent without a
            // component, such as an implicit one, is consumed and skipped.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("-- " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts));
        // A window that was never laid out has size 0, so it is drawn at 480 by 800 instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file name joins run, screen number and class under target/ in the working directory;
        // FileOutputStream throws if that directory does not exist.
        File file = new File("target/start-" + name + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   " + file.getAbsolutePath());
    }

    static void collect(View view, List<String> texts) {
        // isShown is false for a hidden view or one under a hidden ancestor, so whole hidden
        // subtrees are skipped; visible views are listed depth first.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels and contents are listed;
        // empty ones are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
