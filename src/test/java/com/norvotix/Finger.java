/*
 * Turns a view into a real touch: the window is laid out at 480x800, the view is scrolled into
 * sight, and checks confirm it is shown, large enough and on the screen. A down and an up are then
 * sent at the view's centre through the root's normal dispatch.
 */
package com.norvotix;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * A finger on a phone screen of 480x800 px: the window is laid out at that size, a view below the fold
 * is scrolled into sight (as a swipe does), and the down and up go to the window at the middle of the
 * view as the layout placed it, so whatever lies on top of it gets them. Nothing is resized.
 */
final class Finger {

    /**
     * Screen size for every layout and bounds check here, and for the frame bitmap in
     * DashboardTest.pullDown.
     */
    static final int WIDTH = 480, HEIGHT = 800;

    private Finger() {
    }

    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, WIDTH, HEIGHT);
    }

    static void tap(View v) {
        View root = v.getRootView();
        layout(root);
        // A hidden or detached view would receive no touch, so the tap stops here with a clear
        // message.
        assertTrue("not shown: " + v, v.isShown() && v.isAttachedToWindow());
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        // Laid out again after the scroll request, because scrolling moves the view and the
        // location read next must reflect the move.
        layout(root);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // 8x8 px is the smallest target accepted as a finger tap.
        assertTrue("too small for a finger (" + v.getWidth() + "x" + v.getHeight() + "): " + v, v.getWidth() >= 8 && v.getHeight() >= 8);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        // The centre must lie strictly inside the screen. A view still off screen after scrolling
        // fails here rather than silently tapping nothing.
        assertTrue("off the screen at " + x + "," + y + ": " + v, x > 0 && x < WIDTH && y > 0 && y < HEIGHT);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // No looper turn between down and up: the host's own layout pass (at its default window size) would move the view.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        // One second of looper time runs the click and whatever it posts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The dialog in front's button, found by the label it shows. */
    static void tap(String label) {
        // Only visible text views with exactly this label match, searched from the latest dialog's
        // decor view.
        View v = GamesTest.findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        assertTrue("no button labelled " + label, v != null);
        tap(v);
    }
}
