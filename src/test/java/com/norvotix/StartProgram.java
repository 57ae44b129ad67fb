/*
 * Starts the app's launcher activity under Robolectric with native graphics and lets its queued
 * main-thread work run. It then forces the window to a fixed 480x800 size, prints the activity's
 * class and every non-empty visible text in tree order, and writes a PNG of the drawn window. show
 * is public and static so other tests can reuse it on any activity that is already created, since
 * it reads that activity's window decor view.
 */
package com.norvotix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start under Robolectric, its host here: runs the Application and the launcher
 * activity, prints the activity and the texts on screen, and saves target/start.png.
 * Run it with: mvn -q test -Dtest=StartProgram
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(com.norvotix.activities.SplashActivity.class).setup().get();
        // setup() runs create, start and resume, but work posted to the paused main looper during
        // them runs only when the looper is idled, so without this the screenshot could miss it.
        ShadowLooper.idleMainLooper();
        show(activity, "target/start.png");
    }

    /** Prints the activity and its visible texts, and saves a screenshot of it to the given file. */
    public static void show(Activity activity, String png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs pin the decor view to 480x800 whatever size the window reports, so the
        // layout matches the bitmap created below.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // getParentFile() returns null for a bare name such as "start.png", so png must include a
        // directory part.
        new File(png).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    private static void printTexts(View view) {
        // Returning here skips the whole subtree, so a VISIBLE child inside a GONE or INVISIBLE
        // parent is never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
