/*
 * Draws a microphone backdrop, a filled circle, plus, while listening, one ring that grows outward
 * and fades. A repeating ValueAnimator drives the ring through phase. showListening and showIdle
 * start and stop that animator, and setColors restarts it so a new duration takes effect.
 */
package com.norvotix.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Circle behind the microphone button of speech practice. Idle, it is a plain circle in the
 * primary colour. While listening, rings in the secondary colour spread out from it and fade,
 * one ring per pulse duration.
 */
public class speechMicView extends View {

    public final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int primaryColor = 0xFF2196F3;
    public int secondaryColor = 0xFF90CAF9;
    /**
     * Milliseconds for one ring to grow from the circle to the edge.
     */
    public long pulseDuration = 500;
    /**
     * Drawing checks this flag, so the ring disappears on showIdle even between animator updates.
     */
    public boolean listening;
    public float phase;
    public ValueAnimator animator;

    public speechMicView(Context context) {
        this(context, null);
    }

    public speechMicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public speechMicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circlePaint.setStyle(Paint.Style.FILL);
        ringPaint.setStyle(Paint.Style.FILL);
        applyColors();
    }

    /**
     * Sets the circle colour, the ring colour and the time one ring takes to spread out.
     */
    public void setColors(int primaryColor, int secondaryColor, int pulseDuration) {
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        // Clamped to at least 1 ms.
        this.pulseDuration = Math.max(1, pulseDuration);
        applyColors();
        if (listening) {
            // A running animator keeps its old duration, so it is replaced to apply the new one.
            stopPulse();
            startPulse();
        }
        invalidate();
    }

    public void showListening() {
        listening = true;
        // startPulse returns early while an animator exists, so repeated calls do not stack
        // animations.
        startPulse();
    }

    public void showIdle() {
        listening = false;
        stopPulse();
        invalidate();
    }

    public boolean isListening() {
        return listening;
    }

    public final void applyColors() {
        circlePaint.setColor(primaryColor);
        ringPaint.setColor(secondaryColor);
    }

    public final void startPulse() {
        if (animator != null) return;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(pulseDuration);
        // Repeats until it is cancelled; each repeat is one ring.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public final void stopPulse() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Phase is reset, so a later start begins with the ring at the circle.
        phase = 0f;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopPulse();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float outer = Math.min(getWidth(), getHeight()) / 2f;
        // A view of zero size draws nothing.
        if (outer <= 0) return;
        // The circle takes 70% of the radius; rings spread over the rest.
        float inner = outer * 0.7f;

        if (listening) {
            ringPaint.setAlpha(Math.round(255 * (1f - phase)));
            // Example: outer 100, inner 70, phase 0.5 gives a ring of radius 85 at alpha 128. The
            // ring is drawn before the circle, so the circle covers its middle.
            canvas.drawCircle(cx, cy, inner + (outer - inner) * phase, ringPaint);
        }
        canvas.drawCircle(cx, cy, inner, circlePaint);
    }
}
