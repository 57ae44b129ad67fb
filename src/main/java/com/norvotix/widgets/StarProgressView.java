/*
 * Draws a row of equally spaced filled stars, each sized by its entry in starScales.
 * setStarsAnimated owns the only animator: it cancels any earlier one, then either sets every
 * scale to 1 at once or runs one ValueAnimator over the whole staggered timeline. From that shared
 * elapsed time it derives each star's scale. onDraw only reads starScales, so animation and
 * drawing meet in that array and in invalidate().
 */
package com.norvotix.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * Three gold stars in a row. With setStarsAnimated(true) they
 * pop in one after another (each grows from nothing with a small overshoot, 150 ms apart); with
 * false they are shown at once.
 */
public class StarProgressView extends View {

    public static final int STAR_COUNT = 3;
    public static final long STAR_DURATION = 400;
    public static final long STAR_STAGGER = 150;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path starPath = new Path();
    /**
     * One scale per star, 0 for hidden and 1 for full size. The overshoot interpolator pushes
     * values briefly above 1 during the pop.
     */
    public final float[] starScales = new float[STAR_COUNT];
    public boolean starsAnimated;
    public ValueAnimator animator;

    public StarProgressView(Context context) {
        this(context, null);
    }

    public StarProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFC107);
        // Stars start at full size, so a view that is never animated still shows all of them.
        for (int i = 0; i < STAR_COUNT; i++) starScales[i] = 1f;
    }

    public void setStarsAnimated(boolean animated) {
        starsAnimated = animated;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animated) {
            for (int i = 0; i < STAR_COUNT; i++) starScales[i] = 1f;
            invalidate();
            return;
        }

        // The timeline runs until the last star has finished: 400 + 150 × 2 = 700 ms.
        final long total = STAR_DURATION + STAR_STAGGER * (STAR_COUNT - 1);
        final OvershootInterpolator overshoot = new OvershootInterpolator();
        // Zeroing first keeps every star hidden until the animator's first frame.
        for (int i = 0; i < STAR_COUNT; i++) starScales[i] = 0f;
        // The animated value acts as a clock from 0 to total. No interpolator is set on this
        // animator, so ValueAnimator's default easing also shapes this clock.
        animator = ValueAnimator.ofFloat(0f, total);
        animator.setDuration(total);
        animator.addUpdateListener(animation -> {
            float time = (float) animation.getAnimatedValue();
            for (int i = 0; i < STAR_COUNT; i++) {
                // Example: at time 300, star 0 has local 0.75, star 1 has (300 − 150) / 400 =
                // 0.375, and star 2 has 0 and stays hidden. local is capped at 1, so finished
                // stars settle at scale 1.
                float local = (time - STAR_STAGGER * i) / STAR_DURATION;
                starScales[i] = local <= 0f ? 0f : overshoot.getInterpolation(Math.min(1f, local));
            }
            invalidate();
        });
        animator.start();
    }

    public boolean isStarsAnimated() {
        return starsAnimated;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping on detach ends redraws off screen. The scales keep the values of the last frame
        // until setStarsAnimated is called again.
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn before layout or when padding leaves no room.
        if (width <= 0 || height <= 0) return;

        float cell = width / STAR_COUNT;
        // Each star gets an equal cell, and its outer radius is 90% of half the smaller of cell
        // width and height. Example: 300 × 80 gives cell 100 and radius 36.
        float radius = Math.min(cell, height) / 2f * 0.9f;
        float cy = getPaddingTop() + height / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float cx = getPaddingLeft() + cell * i + cell / 2f;
            float r = radius * starScales[i];
            // Stars at scale 0 are skipped instead of being drawn as empty paths.
            if (r <= 0f) continue;
            buildStar(cx, cy, r);
            canvas.drawPath(starPath, paint);
        }
    }

    // Five-pointed star, point up, inner radius 40% of the outer one.
    public final void buildStar(float cx, float cy, float outer) {
        starPath.reset();
        float inner = outer * 0.4f;
        for (int k = 0; k < 10; k++) {
            // There are ten vertices 36° apart, starting at −90°, which points straight up because
            // screen y grows downward. Even k are the outer points and odd k the inner corners
            // between them.
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float r = (k % 2 == 0) ? outer : inner;
            float x = cx + (float) (Math.cos(angle) * r);
            float y = cy + (float) (Math.sin(angle) * r);
            if (k == 0) starPath.moveTo(x, y);
            else starPath.lineTo(x, y);
        }
        // Closing the path joins the last inner corner back to the top point.
        starPath.close();
    }
}
