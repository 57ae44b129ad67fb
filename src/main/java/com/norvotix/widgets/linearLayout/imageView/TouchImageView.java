/*
 * Lets the user frame a picture by zooming and panning it through a single Matrix. fitToView sets
 * the starting cover scale whenever the drawable or the size changes. The scale detector and
 * onTouchEvent apply changes to the same matrix, and keepCovered clamps the position after each
 * change.
 */
package com.norvotix.widgets.linearLayout.imageView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view for framing a photo: the picture first fills the view (centre crop), can be zoomed
 * with two fingers up to MAX_ZOOM times and moved with one, and always covers the whole view, so
 * what the view shows can be taken as the cropped picture.
 */
public class TouchImageView extends AppCompatImageView {

    public static final float MAX_ZOOM = 4f;

    public final Matrix imageMatrix = new Matrix();
    public final RectF imageRect = new RectF();
    /**
     * The cover scale found by fitToView. Zoom is limited to between it and MAX_ZOOM times it.
     */
    public float minScale = 1f;
    /**
     * Last finger position, in view coordinates, used for panning.
     */
    public float lastX, lastY;
    public ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = currentScale();
                float factor = detector.getScaleFactor();
                // Example: minScale 2 at the current scale 7, pinched by 1.5, targets 10.5 but is
                // clamped to 8, so the factor applied is 8 / 7.
                float target = Math.max(minScale, Math.min(minScale * MAX_ZOOM, current * factor));
                factor = target / current;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Zooming out around the focus point can open a gap at an edge; keepCovered closes
                // it.
                keepCovered();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToView();
    }

    /**
     * Scales the picture to cover the view and centres it.
     */
    public final void fitToView() {
        Drawable drawable = getDrawable();
        // The super constructor can set a drawable before scaleDetector is assigned. The null
        // check skips fitting then, and onSizeChanged fits the picture later.
        if (drawable == null || scaleDetector == null) return;
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (dw <= 0 || dh <= 0 || vw <= 0 || vh <= 0) return;

        // The larger ratio makes the picture cover the view. Example: a 400 x 300 view and a 200 x
        // 200 picture give max(2, 1.5) = 2, so the picture becomes 400 x 400 and is shifted up by
        // 50.
        minScale = Math.max((float) vw / dw, (float) vh / dh);
        imageMatrix.reset();
        imageMatrix.postScale(minScale, minScale);
        imageMatrix.postTranslate((vw - dw * minScale) / 2f, (vh - dh * minScale) / 2f);
        setImageMatrix(imageMatrix);
    }

    public final float currentScale() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        // Only uniform scales are applied to the matrix, so the X scale stands for the whole
        // scale.
        return values[Matrix.MSCALE_X];
    }

    // Moves the picture back so that it has no gap at any edge of the view.
    public final void keepCovered() {
        Drawable drawable = getDrawable();
        if (drawable == null) return;
        imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Maps the picture's bounds into view coordinates under the current matrix.
        imageMatrix.mapRect(imageRect);
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = 0, dy = 0;
        // A gap at the left or top is closed by moving that edge to 0; otherwise a gap on the
        // opposite side is closed. This holds the picture in place only because it is never
        // smaller than the view.
        if (imageRect.left > 0) dx = -imageRect.left;
        else if (imageRect.right < vw) dx = vw - imageRect.right;
        if (imageRect.top > 0) dy = -imageRect.top;
        else if (imageRect.bottom < vh) dy = vh - imageRect.bottom;
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) return super.onTouchEvent(event);
        // The detector sees every event first, so it can recognise a pinch before panning handles
        // the same event.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                // The finger left on the screen goes on moving from where it is.
                int index = event.getActionIndex() == 0 && event.getPointerCount() > 1 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning is skipped during a pinch, but the position is still updated below, so
                // the picture does not jump when the pinch ends.
                if (!scaleDetector.isInProgress()) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepCovered();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Calls performClick so accessibility services see the tap.
                performClick();
                break;
        }
        // Returning true keeps the following events of the gesture coming to this view.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
