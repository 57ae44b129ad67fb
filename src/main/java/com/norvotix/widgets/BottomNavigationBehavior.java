/*
 * Slides a bottom bar off screen while content scrolls toward its end and back while it scrolls
 * toward its start, by animating the bar's translationY. onStartNestedScroll accepts only vertical
 * scrolls, so onNestedPreScroll only sees those, and every nonzero dy calls hide or show. Both of
 * these go through slideTo, which cancels any running slide before starting a new one. A quick
 * change of direction therefore turns the bar around from wherever it is.
 */
package com.norvotix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * Behavior of the bottom navigation bar in a CoordinatorLayout: the bar slides down out of sight
 * while the content is scrolled down and comes back when it is scrolled up. hide and show do the
 * same on request; showImmediately puts the bar back without animation.
 */
public class BottomNavigationBehavior extends CoordinatorLayout.Behavior<View> {

    public static final long SLIDE_DURATION = 200;

    public BottomNavigationBehavior() {
        super();
    }

    public BottomNavigationBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Returning true makes the CoordinatorLayout send this behavior the later pre-scroll calls
        // of the same gesture; scrolls with no vertical axis are ignored.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child,
                                  @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // The behavior never writes into consumed, so the scrolling view still gets the whole
        // distance. A dy of 0 changes nothing.
        if (dy > 0) {
            hide(child);
        } else if (dy < 0) {
            show(child);
        }
    }

    public void hide(View view) {
        if (view == null) return;
        int height = view.getHeight();
        // Before the first layout getHeight() is 0, so the layout height is used instead.
        // MATCH_PARENT and WRAP_CONTENT are negative and clamp to 0, which gives a target of 0.
        if (height == 0 && view.getLayoutParams() != null) height = Math.max(0, view.getLayoutParams().height);
        slideTo(view, height);
    }

    public void show(View view) {
        if (view == null) return;
        slideTo(view, 0);
    }

    public void showImmediately(View view) {
        if (view == null) return;
        // Cancelling first keeps a running slide from overwriting the reset on its next frame.
        view.animate().cancel();
        view.setTranslationY(0);
    }

    public final void slideTo(View view, float translationY) {
        // This skips only when the bar already sits at the target. A slide still under way has a
        // different translation, so it is cancelled and restarted from its current spot.
        if (view.getTranslationY() == translationY) return;
        view.animate().cancel();
        view.animate().translationY(translationY).setDuration(SLIDE_DURATION).setStartDelay(0)
                .setInterpolator(new DecelerateInterpolator()).start();
    }
}
