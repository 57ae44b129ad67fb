/*
 * show() schedules one delayed showing on the main thread and replaces any earlier one. showNow()
 * checks that the showing is still wanted and possible, swaps in a new hand and books it in
 * AppPreferences. handView and pendingShow are the shared state, and hide() clears both, so each
 * instance has at most one hand and one pending showing.
 */
package tutorial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.norvotix.utils.AppPreferences;

import app.hand.HandPopupView;
import app.hand.HighlightOptions;

/**
 * Shows the pointing hand (HandPopupView) over a view to teach where to tap. A scene is shown at
 * most SHOW_LIMIT times: each showing adds one to the tutorial count of its scene and level, and
 * no hand is shown once the count has reached the limit (a disabled tutorial state reads as 10).
 * The hand goes away with hide(), or by itself when the view it points at leaves the screen.
 */
public class TutorialHand {

    public static final int SHOW_LIMIT = 3;

    /**
     * Bound to the main looper, so delayed showings run on the thread where views may be touched.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public HandPopupView handView;
    public Runnable pendingShow;

    public TutorialHand() {
    }

    /**
     * Shows the hand after delayMs, if the activity and the target are still there then.
     */
    public void show(final Activity activity, final HighlightOptions options, long delayMs) {
        if (activity == null || options == null || options.getTarget() == null) return;
        cancelPending();
        pendingShow = () -> {
            // Cleared first, so nothing reads as pending once the delayed showing has started.
            pendingShow = null;
            showNow(activity, options);
        };
        // A negative delay is treated as 0.
        handler.postDelayed(pendingShow, Math.max(0, delayMs));
    }

    public final void showNow(Activity activity, HighlightOptions options) {
        // Unlike show(), this does not check for null: activity, options and target must be
        // non-null.
        if (activity.isFinishing()) return;
        if (AppPreferences.getTutorialCount(activity, options.getScene(), options.getLevel()) >= SHOW_LIMIT) return;

        View target = options.getTarget();
        // A target that is not in a window, or not yet laid out (width 0), has no position to
        // point at.
        if (target.getWindowToken() == null || target.getWidth() == 0) return;

        ViewGroup container = options.getContainer() != null ? options.getContainer() : (ViewGroup) activity.findViewById(android.R.id.content);
        if (container == null) return;

        // Removes any earlier hand, so only one is shown per instance.
        hide();

        int[] origin = new int[2];
        container.getLocationInWindow(origin);
        float[] start = centreOf(target, origin);
        // A value of -1 means the coordinate is not overridden and the target's centre is used.
        if (options.getTargetX() != -1) start[0] = options.getTargetX();
        if (options.getTargetY() != -1) start[1] = options.getTargetY();
        // Without an end target, the hand starts and ends at the same point.
        float[] end = options.getEndTarget() != null ? centreOf(options.getEndTarget(), origin) : start;

        handView = new HandPopupView(activity);
        container.addView(handView);
        handView.showAt(options.getScene(), options.isFadeIn(), start[0], end[0], start[1], end[1]);
        // Counted only after the hand is actually added, so the skipped showings above do not
        // count against SHOW_LIMIT.
        AppPreferences.incrementTutorialCount(activity, options.getScene(), options.getLevel());

        target.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Removes itself, so this listener fires at most once for this showing.
                v.removeOnAttachStateChangeListener(this);
                hide();
            }
        });
    }

    /**
     * Removes the hand (and a showing still waiting for its delay).
     */
    public void hide() {
        cancelPending();
        if (handView != null) {
            handView.resetAll();
            if (handView.getParent() instanceof ViewGroup) ((ViewGroup) handView.getParent()).removeView(handView);
            handView = null;
        }
    }

    public boolean isShowing() {
        return handView != null && handView.getParent() != null;
    }

    public final void cancelPending() {
        if (pendingShow != null) {
            handler.removeCallbacks(pendingShow);
            pendingShow = null;
        }
    }

    // Centre of view in the coordinates of the container whose window position is origin.
    public static float[] centreOf(View view, int[] origin) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Example: a container at window position (0, 100) and a 200 × 80 view at (40, 300) give
        // (140, 240).
        return new float[]{location[0] - origin[0] + view.getWidth() / 2f, location[1] - origin[1] + view.getHeight() / 2f};
    }
}
