/*
 * Splits the padded width into equal cells and draws each ring from its Ring values, which it
 * reads afresh on every draw. Ring setters do not redraw the view, so after changing a ring's
 * values the caller must invalidate it or call setItems again. setItems and setCurrentSelected
 * store their value and invalidate. The measured height is fixed whatever the content holds. Link
 * images are loaded from resources on each draw and stretched across the gap between neighbouring
 * rings.
 */
package com.norvotix.widgets.circleProgress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * A row of progress rings, one per Ring item, each with its percentage inside and its title
 * below. A ring's arc shows its progress in its colour, and a paler arc behind it the secondary
 * progress. Rings are joined by their link images: a ring's previous link is drawn on its left,
 * its next link on its right (-1 for none).
 */
public class CircleProgressView extends View {

    /**
     * One ring: id, title, link images and its progress values (percent, 0 to 100).
     */
    public static class Ring {
        public final int id;
        public final String title;
        /**
         * Links are drawable resource ids, with −1 meaning none; drawLink resolves them.
         */
        public final int previousLink;
        public final int nextLink;
        public int color = 0xFF4CAF50;
        /**
         * Progress values are stored as given. onDraw clamps them to 0..100 only when drawing, so
         * the getters can return numbers outside that range.
         */
        public int progress;
        public int secondaryProgress;

        public Ring(int id, String title, int previousLink, int nextLink) {
            this.id = id;
            this.title = title;
            this.previousLink = previousLink;
            this.nextLink = nextLink;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public int getPreviousLink() {
            return previousLink;
        }

        public int getNextLink() {
            return nextLink;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public int getSecondaryProgress() {
            return secondaryProgress;
        }

        public void setSecondaryProgress(int secondaryProgress) {
            this.secondaryProgress = secondaryProgress;
        }
    }

    public ArrayList<Ring> items = new ArrayList<>();
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF arcBounds = new RectF();
    public final float density;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(0xFFE0E0E0);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setFakeBoldText(true);
        valuePaint.setColor(0xFF424242);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setColor(0xFF757575);
        titlePaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setItems(ArrayList<Ring> items) {
        // A null list becomes an empty one, so onDraw never has to check for null. The given list
        // itself is kept, so later changes to it show at the next redraw.
        this.items = items != null ? items : new ArrayList<>();
        invalidate();
    }

    public ArrayList<Ring> getItems() {
        return items;
    }

    /** Id of the ring whose page the You tab's progress pager shows (-1 none); added by the You-tab helper for DashboardAdapter. */
    public int currentSelected = -1;

    public void setCurrentSelected(int ringId) {
        this.currentSelected = ringId;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is 110 dp plus vertical padding, and the width takes whatever the spec
        // offers. Example: density 3 with no padding gives 330 px.
        int height = Math.round(110 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = items.size();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (count == 0 || width <= 0 || height <= 0) return;

        // Two title text sizes of height are kept free under the rings for the titles.
        float titleSpace = titlePaint.getTextSize() * 2f;
        float cell = width / count;
        float stroke = 6 * density;
        // Example: width 900, three rings, height 330, density and scaledDensity 3. This gives
        // cell 300, stroke 18 and title space 72, so the radius is min(105, (330 − 72) / 2 − 18 =
        // 111), which is 105.
        float radius = Math.min(cell * 0.35f, (height - titleSpace) / 2f - stroke);
        // When the height is too small the radius is not positive, and then no ring is drawn at
        // all.
        if (radius <= 0) return;
        trackPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        valuePaint.setTextSize(radius * 0.5f);
        // The ring centre sits one stroke plus one radius below the top padding, so the stroke
        // never reaches into the padding.
        float cy = getPaddingTop() + stroke + radius;

        for (int i = 0; i < count; i++) {
            Ring ring = items.get(i);
            float cx = getPaddingLeft() + cell * i + cell / 2f;

            // The previous link runs from the cell's left edge to just outside the ring's stroke,
            // and the next link from the stroke to the cell's right edge. Links of neighbouring
            // cells therefore meet at their shared border.
            drawLink(canvas, ring.getPreviousLink(), cx - cell / 2f, cx - radius - stroke, cy, stroke);
            drawLink(canvas, ring.getNextLink(), cx + radius + stroke, cx + cell / 2f, cy, stroke);

            arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
            canvas.drawCircle(cx, cy, radius, trackPaint);
            // The pale secondary arc is drawn first so the main arc covers it where they overlap.
            // Both arcs start at −90°, the top, and sweep clockwise 3.6° per percent.
            int secondary = clamp(ring.getSecondaryProgress());
            if (secondary > 0) {
                arcPaint.setColor(ring.getColor());
                // An alpha of 90 out of 255 makes this arc pale. The setColor call for the main
                // arc below restores the colour's own alpha.
                arcPaint.setAlpha(90);
                canvas.drawArc(arcBounds, -90, 360f * secondary / 100f, false, arcPaint);
            }
            int progress = clamp(ring.getProgress());
            if (progress > 0) {
                arcPaint.setColor(ring.getColor());
                canvas.drawArc(arcBounds, -90, 360f * progress / 100f, false, arcPaint);
            }

            // Moving the baseline by half of ascent plus descent centres the digits vertically on
            // cy.
            float textY = cy - (valuePaint.descent() + valuePaint.ascent()) / 2f;
            // The clamped value is shown, so a progress of 130 reads as 100%.
            canvas.drawText(progress + "%", cx, textY, valuePaint);
            if (ring.getTitle() != null) {
                // The title's baseline sits 1.4 text sizes below the ring's outer edge.
                canvas.drawText(ring.getTitle(), cx, cy + radius + stroke + titlePaint.getTextSize() * 1.4f, titlePaint);
            }
        }
    }

    public final void drawLink(Canvas canvas, int drawableRes, float left, float right, float cy, float thickness) {
        // Nothing is drawn for −1, or when the gap is empty because the ring and its stroke fill
        // half the cell.
        if (drawableRes == -1 || right <= left) return;
        Drawable link = ContextCompat.getDrawable(getContext(), drawableRes);
        if (link == null) return;
        // The image is stretched over the gap, one stroke thick and centred on the ring's middle
        // line.
        link.setBounds(Math.round(left), Math.round(cy - thickness / 2f), Math.round(right), Math.round(cy + thickness / 2f));
        link.draw(canvas);
    }

    public static int clamp(int percent) {
        // Example: −5 becomes 0 and 250 becomes 100.
        return Math.max(0, Math.min(100, percent));
    }
}
