/*
 * Draws one rounded bar per DayBarData in equal cells across the padded width, reading each day's
 * values on every draw. setData stores the list and restarts a single animator that drives growth
 * from 0 to 1 over 500 ms. onDraw multiplies every bar's height by growth, so all bars rise
 * together. Detaching cancels the animation and puts growth at 1, so the next draw shows the bars
 * at full height.
 */
package com.norvotix.widgets.graphGoal;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;

import charts.DayBarData;

/**
 * Bar graph of one week of study time, one bar per day. A bar's height is 15% of the graph plus
 * 80% times the day's share of the scale, the same mapping WeekGoalPanel uses for the goal line,
 * so a bar that reaches the line has met the goal. The day name sits in the foot of its bar.
 * Bars of days that reached the goal are green, the others grey, and today's bar is drawn darker.
 * New data grows the bars from the bottom.
 */
public class GoalGraphView extends View {

    public static final int COLOR_REACHED = 0xFF4CAF50;
    public static final int COLOR_REACHED_TODAY = 0xFF2E7D32;
    public static final int COLOR_MISSED = 0xFFBDBDBD;
    public static final int COLOR_MISSED_TODAY = 0xFF757575;

    public ArrayList<DayBarData> days = new ArrayList<>();
    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bar = new RectF();
    /**
     * This height factor applies to every bar. It stays 1 until setData first animates it.
     */
    public float growth = 1f;
    public ValueAnimator animator;

    public GoalGraphView(Context context) {
        this(context, null);
    }

    public GoalGraphView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoalGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barPaint.setStyle(Paint.Style.FILL);
        namePaint.setColor(0xFFFFFFFF);
        namePaint.setTextAlign(Paint.Align.CENTER);
        namePaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(ArrayList<DayBarData> days) {
        // A null list becomes empty. The given list is kept as is, so later changes to it show at
        // the next draw.
        this.days = days != null ? days : new ArrayList<>();
        // Cancelling the old animator keeps two animators from writing growth at the same time.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            growth = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public ArrayList<DayBarData> getData() {
        return days;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            // growth is reset only when an animator exists, so bars do not stay part-grown after
            // an interrupted rise.
            growth = 1f;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = days.size();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (count == 0 || width <= 0 || height <= 0) return;

        float cell = width / count;
        float barWidth = cell * 0.6f;
        // Bars take 60% of their cell, leaving gaps between them, and their corner radius is a
        // quarter of the bar width.
        float radius = barWidth / 4f;
        float bottom = getPaddingTop() + height;
        for (int i = 0; i < count; i++) {
            DayBarData day = days.get(i);
            // The modifier is clamped to 0..1, so a day beyond the scale still stops at 95% of the
            // height.
            float share = Math.max(0f, Math.min(1f, day.getModifier()));
            // Even an empty day gets 15% of the height. Example: height 200, share 0.5 and growth
            // 1 give 30 + 80 = 110 px.
            float barHeight = (height * 0.15f + height * 0.8f * share) * growth;
            float cx = getPaddingLeft() + cell * i + cell / 2f;
            bar.set(cx - barWidth / 2f, bottom - barHeight, cx + barWidth / 2f, bottom);
            barPaint.setColor(day.isGoalReached()
                    ? (day.isToday() ? COLOR_REACHED_TODAY : COLOR_REACHED)
                    : (day.isToday() ? COLOR_MISSED_TODAY : COLOR_MISSED));
            canvas.drawRoundRect(bar, radius, radius, barPaint);

            if (day.getDayName() != null) {
                // The name is centred vertically in the bottom 15% band, which every fully grown
                // bar covers; ascent and descent place the baseline.
                canvas.drawText(day.getDayName(), cx, bottom - height * 0.15f / 2f - (namePaint.descent() + namePaint.ascent()) / 2f, namePaint);
            }
        }
    }
}
