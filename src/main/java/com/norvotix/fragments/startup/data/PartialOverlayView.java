/*
 * Draws two bitmaps in the same box: the base fills the content area and the top covers a left
 * slice whose width follows fraction. setBitmaps and setFraction update the state and ask for a
 * new layout or draw. onMeasure takes the size from the base bitmap, and onDraw scales both
 * bitmaps to the area inside the padding.
 */
package com.norvotix.fragments.startup.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Level picture of the placement result: the base bitmap drawn whole, and over it the top bitmap
 * uncovered from the left up to the given fraction of the width. Both are scaled to the view.
 */
public class PartialOverlayView extends View {

    public Bitmap baseBitmap;
    public Bitmap topBitmap;
    /**
     * Always between 0 and 1 when set through setFraction; 0 draws none of the top bitmap.
     */
    public float fraction;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Reused on every draw so onDraw allocates nothing.
     */
    public final Rect source = new Rect();
    public final Rect destination = new Rect();

    public PartialOverlayView(Context context) {
        super(context);
    }

    public PartialOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PartialOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBitmaps(Bitmap base, Bitmap top) {
        baseBitmap = base;
        topBitmap = top;
        requestLayout();
        invalidate();
    }

    /**
     * Sets the uncovered part of the top bitmap, from 0 (none) to 1 (all).
     */
    public void setFraction(float fraction) {
        this.fraction = Math.max(0f, Math.min(1f, fraction));
        invalidate();
    }

    public float getFraction() {
        return fraction;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a base bitmap only the padding is asked for; the top bitmap never affects the
        // size.
        int width = baseBitmap != null ? baseBitmap.getWidth() : 0;
        int height = baseBitmap != null ? baseBitmap.getHeight() : 0;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        // A view with no room inside its padding draws nothing.
        if (right <= left || bottom <= top) return;

        if (baseBitmap != null) {
            destination.set(left, top, right, bottom);
            canvas.drawBitmap(baseBitmap, null, destination, paint);
        }
        if (topBitmap != null && fraction > 0f) {
            // The same fraction cuts both the bitmap and the box, so the slice keeps its scale:
            // e.g. a 200 px wide top bitmap at 0.25 gives its left 50 px, drawn into the left 100
            // px of a 400 px area.
            source.set(0, 0, Math.round(topBitmap.getWidth() * fraction), topBitmap.getHeight());
            destination.set(left, top, left + Math.round((right - left) * fraction), bottom);
            canvas.drawBitmap(topBitmap, source, destination, paint);
        }
    }
}
