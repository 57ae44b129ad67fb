/*
 * Animates one shared phase linearly from 0 to 1 every 750 ms, without end, and onDraw turns that
 * phase into a radius for each dot. startAnimation and stopAnimation keep at most one animator
 * alive: start does nothing while one exists, and stop cancels and drops it. Attaching restarts
 * the pulse only for a visible view. Detaching always stops it, so a view that leaves the window
 * stops redrawing.
 */
package com.norvotix.widgets.avi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Loading indicator: three dots in a row that grow and shrink in turn while the indicator is
 * shown. show() makes it visible and starts the pulse; hide() stops it and makes it GONE.
 */
public class AVLoadingIndicatorView extends View {

    public static final int DOT_COUNT = 3;
    public static final long CYCLE = 750;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ValueAnimator animator;
    public float phase;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF9E9E9E);
    }

    public void show() {
        setVisibility(VISIBLE);
        startAnimation();
    }

    public void hide() {
        stopAnimation();
        setVisibility(GONE);
    }

    public final void startAnimation() {
        // The null check means repeated show() calls, or an attach after show(), still run a
        // single animator.
        if (animator != null) return;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(CYCLE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public final void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            // Clearing the field lets a later startAnimation build a fresh animator.
            animator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the pulse after a detach has stopped it, but only for a visible view.
        if (getVisibility() == VISIBLE) startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size is 48 dp wide and half that tall, and resolveSize lets an exact or
        // smaller spec override it. Example: density 2 gives 96 × 48 px.
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size / 2, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) return;

        float cell = width / DOT_COUNT;
        // A dot's radius peaks at 80% of half the smaller of cell width and height.
        float maxRadius = Math.min(cell, height) / 2f * 0.8f;
        float cy = getPaddingTop() + height / 2f;
        for (int i = 0; i < DOT_COUNT; i++) {
            // Each dot runs a third of a cycle behind the one before it.
            float t = (phase - i / (float) DOT_COUNT + 1f) % 1f;
            // Adding 1 before % 1 keeps t within 0..1 when phase is behind the offset. The scale
            // runs from 0.4 at t = 0 to 1 at t = 0.5. Example: phase 0.1, dot 1 gives t = 0.767,
            // sin(π·0.767) ≈ 0.67 and scale ≈ 0.80.
            float scale = 0.4f + 0.6f * (float) Math.abs(Math.sin(Math.PI * t));
            canvas.drawCircle(getPaddingLeft() + cell * i + cell / 2f, cy, maxRadius * scale, paint);
        }
    }
}
