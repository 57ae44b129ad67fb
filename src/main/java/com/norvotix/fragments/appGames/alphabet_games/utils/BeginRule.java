/*
 * Draws a thin bracket that marks the letters a rule covers at the start of a word. setRuleBounds
 * stores the bounds and asks for a new layout and draw. onMeasure sizes the view from those
 * bounds, and onDraw draws a line plus a short tick at tickX, which subclasses move.
 */
package com.norvotix.fragments.appGames.alphabet_games.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Marker of a rule about the beginning of a word: a bracket under the first letters of the rules
 * page's example word, opened on the left. setRuleBounds gives the space above the letters
 * (baseline), the width of the ruled letters and the text height; the view takes that size and
 * draws the bracket along the bottom, with its tick at the word's start.
 */
public class BeginRule extends View {

    public int ruleBaseline;
    public int ruleWidth;
    public int ruleHeight;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BeginRule(Context context) {
        this(context, null);
    }

    public BeginRule(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels, e.g. 6 px on a density-3 screen.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFE53935);
    }

    public void setRuleBounds(int baseline, int width, int height) {
        ruleBaseline = baseline;
        ruleWidth = width;
        ruleHeight = height;
        // Both calls are needed, because onMeasure takes the size from the bounds and onDraw reads
        // them too.
        requestLayout();
        invalidate();
    }

    public int getRuleWidth() {
        return ruleWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until bounds are set, the usual measuring applies. E.g. baseline 40, width 120 and
        // height 20 measure 120 by 60.
        if (ruleWidth > 0) {
            setMeasuredDimension(ruleWidth, ruleBaseline + ruleHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ruleWidth <= 0) return;
        // The line sits one stroke width above the bottom edge so it is not clipped.
        float bottom = getHeight() - paint.getStrokeWidth();
        // E.g. a text height of 20 gives a tick of 5; below 16 the tick stays at 4.
        float tick = Math.max(4f, ruleHeight / 4f);
        canvas.drawLine(0, bottom, ruleWidth, bottom, paint);
        canvas.drawLine(tickX(), bottom, tickX(), bottom - tick, paint);
    }

    /** Where the bracket's tick stands: at the word's start. */
    public float tickX() {
        // Half the stroke keeps the tick fully inside the left edge.
        return paint.getStrokeWidth() / 2;
    }
}
