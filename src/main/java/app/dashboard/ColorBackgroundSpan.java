/*
 * Draws a run of text over a solid background rectangle in its own text color, replacing the
 * span's normal rendering. getSize and draw both go through measureWidth, so the width reserved in
 * the line equals the rectangle drawn.
 */
package app.dashboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class ColorBackgroundSpan extends ReplacementSpan {
    public int backgroundColor;
    public int textColor;

    public ColorBackgroundSpan(int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    public final float measureWidth(Paint paint, CharSequence charSequence, int start, int end) {
        return paint.measureText(charSequence, start, end);
    }

    @Override
    public void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The rectangle covers the full line height from top to bottom, not just the glyphs,
        // starting at x.
        RectF rect = new RectF(x, (float) top, x + measureWidth(paint, charSequence, start, end), (float) bottom);
        paint.setColor(this.backgroundColor);
        canvas.drawRect(rect, paint);
        // The shared Paint keeps textColor after this call.
        paint.setColor(this.textColor);
        canvas.drawText(charSequence, start, end, x, (float) y, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        // Rounded to whole pixels; the metrics argument is not written.
        return Math.round(measureWidth(paint, charSequence, start, end));
    }
}
