/*
 * Draws a letter from two SVG files: the outline paths in grey, and over them the trace paths
 * revealed in order as traced rises from 0 to 1. loadSvg parses both files into path lists and one
 * shared viewBox; start runs a linear animator that sets traced and redraws. onDraw fits every
 * path into the padded area with one matrix on each draw, so size changes need no extra handling.
 */
package com.norvotix.widgets.svg;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws a letter from two SVG files (a file path, or else an asset path): the first, the letter's
 * outline, is drawn at once in grey; the paths of the second are then traced over it one after
 * another when start() is called, as if written by hand. Only the path elements (their "d" data)
 * and the viewBox of the files are read; both are scaled together to fit the view.
 */
public class CustomSvgView extends View {

    public static final long TRACE_DURATION = 1500;

    public final List<Path> outlinePaths = new ArrayList<>();
    public final List<Path> tracePaths = new ArrayList<>();
    /**
     * Shared by both files; only the first viewBox found is kept.
     */
    public final RectF viewBox = new RectF();
    public final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint tracePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Matrix fitMatrix = new Matrix();
    /**
     * Reused on each draw for the visible piece of a trace path.
     */
    public final Path drawnPart = new Path();
    /**
     * Progress from 0 to 1 over all trace paths together.
     */
    public float traced;
    public ValueAnimator animator;

    public CustomSvgView(Context context) {
        this(context, null);
    }

    public CustomSvgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSvgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2 * density);
        outlinePaint.setColor(0xFFBDBDBD);
        tracePaint.setStyle(Paint.Style.STROKE);
        tracePaint.setStrokeWidth(6 * density);
        tracePaint.setStrokeCap(Paint.Cap.ROUND);
        tracePaint.setStrokeJoin(Paint.Join.ROUND);
        tracePaint.setColor(0xFF2196F3);
    }

    public void loadSvg(String outlineSvg, String traceSvg) {
        stop();
        outlinePaths.clear();
        tracePaths.clear();
        // Emptied, so the viewBox of the newly loaded files is read instead of kept from the
        // previous letter.
        viewBox.setEmpty();
        readSvg(outlineSvg, outlinePaths);
        readSvg(traceSvg, tracePaths);
        // Reset to 0, so a new letter shows only its outline until start is called.
        traced = 0f;
        invalidate();
    }

    /**
     * Traces the second file's paths over TRACE_DURATION.
     */
    public void start() {
        stop();
        // With nothing to trace, no animator is created and traced keeps its value.
        if (tracePaths.isEmpty()) return;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(TRACE_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            traced = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public final void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Stops the tracing and drops the loaded paths.
     */
    public void release() {
        stop();
        outlinePaths.clear();
        tracePaths.clear();
        invalidate();
    }

    public final void readSvg(String location, List<Path> into) {
        if (location == null) return;
        try (InputStream in = open(location)) {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding from the document.
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                // The viewBox is read only while it is still empty, so the outline file's viewBox
                // wins over the trace file's.
                if ("svg".equals(parser.getName()) && viewBox.isEmpty()) {
                    readViewBox(parser.getAttributeValue(null, "viewBox"));
                } else if ("path".equals(parser.getName())) {
                    String data = parser.getAttributeValue(null, "d");
                    Path path = data != null ? PathParser.createPathFromPathData(data) : null;
                    if (path != null) into.add(path);
                }
            }
        } catch (Exception e) {
            // A failure clears only the list being read; a viewBox already read is kept, and the
            // other file's paths stay.
            into.clear();
        }
    }

    public final InputStream open(String location) throws java.io.IOException {
        File file = new File(location);
        // An existing file path is opened first; any other string is treated as an asset path.
        return file.exists() ? new FileInputStream(file) : getContext().getAssets().open(location);
    }

    public final void readViewBox(String value) {
        if (value == null) return;
        // Splits on spaces or commas. Example: "0 0 100 50" becomes the rectangle (0, 0, 100, 50).
        // A number that does not parse throws, and readSvg's catch handles it.
        String[] parts = value.trim().split("[\\s,]+");
        if (parts.length != 4) return;
        float x = Float.parseFloat(parts[0]);
        float y = Float.parseFloat(parts[1]);
        viewBox.set(x, y, x + Float.parseFloat(parts[2]), y + Float.parseFloat(parts[3]));
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (outlinePaths.isEmpty() && tracePaths.isEmpty()) return;

        // Works on a copy, so the union below never changes viewBox.
        RectF box = new RectF(viewBox);
        if (box.isEmpty()) {
            // Without a viewBox the paths' own bounds are fitted.
            RectF part = new RectF();
            for (List<Path> paths : List.of(outlinePaths, tracePaths)) {
                for (Path path : paths) {
                    path.computeBounds(part, true);
                    box.union(part);
                }
            }
        }
        RectF target = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // Nothing is drawn when the paths have no area or the view has no room inside its padding.
        if (box.isEmpty() || target.isEmpty()) return;
        // CENTER keeps the aspect ratio and centres the letter.
        fitMatrix.setRectToRect(box, target, Matrix.ScaleToFit.CENTER);

        // The paths, not the canvas, are scaled, so the strokes keep their width.
        Path fitted = new Path();
        for (Path path : outlinePaths) {
            path.transform(fitMatrix, fitted);
            canvas.drawPath(fitted, outlinePaint);
        }

        // The tracing goes through the paths in order, each taking an equal share of the time.
        float progress = traced * tracePaths.size();
        for (int i = 0; i < tracePaths.size() && progress > i; i++) {
            float share = Math.min(1f, progress - i);
            tracePaths.get(i).transform(fitMatrix, fitted);
            // forceClosed is false, so the length follows only the path as written.
            PathMeasure measure = new PathMeasure(fitted, false);
            // Each contour of a path is drawn up to the same share of its own length, so every
            // stroke of a multi-part path grows together.
            do {
                drawnPart.reset();
                measure.getSegment(0, measure.getLength() * share, drawnPart, true);
                canvas.drawPath(drawnPart, tracePaint);
            } while (measure.nextContour());
        }
    }
}
