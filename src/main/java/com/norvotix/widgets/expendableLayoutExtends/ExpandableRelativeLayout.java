/*
 * All opening and closing goes through one value, fraction, which onMeasure multiplies into the
 * measured height. applyFraction stores it and asks for a new layout. expand, collapse and toggle
 * set expanded at once and then animate fraction from wherever it is. setExpanded and detaching
 * skip the animation and jump straight to the end value.
 */
package com.norvotix.widgets.expendableLayoutExtends;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that opens and closes by animating its height between 0 and the height of its
 * content. It starts collapsed. isExpanded() reports the state the layout is moving to, so it
 * changes as soon as expand, collapse or toggle is called.
 */
public class ExpandableRelativeLayout extends RelativeLayout {

    /**
     * Duration in milliseconds. setDuration turns negative values into 0, which makes every change
     * instant.
     */
    public int duration = 300;
    public TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    public boolean expanded;
    // Shown part of the content: 0 collapsed, 1 expanded.
    public float fraction;
    public ValueAnimator animator;

    public ExpandableRelativeLayout(Context context) {
        super(context);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are measured at full size and clipped to the shown part.
        if (fraction < 1f) {
            // Example: content measured at 200 px with fraction 0.25 is reported as 50 px tall. At
            // fraction 1 the full measured size is kept.
            setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * fraction));
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setDuration(int duration) {
        this.duration = Math.max(0, duration);
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void expand() {
        expanded = true;
        animateTo(1f);
    }

    public void collapse() {
        expanded = false;
        animateTo(0f);
    }

    public void toggle() {
        if (expanded) collapse();
        else expand();
    }

    /**
     * Opens or closes at once, without animation.
     */
    public void setExpanded(boolean expanded) {
        cancelAnimation();
        this.expanded = expanded;
        applyFraction(expanded ? 1f : 0f);
    }

    public final void animateTo(float target) {
        cancelAnimation();
        // No animator is built when there is nothing to move or the duration is 0, but a layout is
        // still requested.
        if (fraction == target || duration == 0) {
            applyFraction(target);
            return;
        }
        // Starting from the current fraction, not from 0 or 1, makes a reversal halfway through
        // continue from the present height.
        animator = ValueAnimator.ofFloat(fraction, target);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(animation -> applyFraction((float) animation.getAnimatedValue()));
        animator.start();
    }

    public final void cancelAnimation() {
        if (animator != null) {
            // Listeners are removed so that nothing from the old animator reaches applyFraction
            // once a new one starts.
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    /**
     * The animator, setExpanded and animateTo all go through this method, so an override changes
     * how every fraction is applied.
     */
    public void applyFraction(float fraction) {
        this.fraction = fraction;
        requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached layout jumps to the state it was moving to.
        if (animator != null) setExpanded(expanded);
        super.onDetachedFromWindow();
    }
}
