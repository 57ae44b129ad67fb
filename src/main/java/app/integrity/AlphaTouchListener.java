/*
 * Gives a view touch feedback by dimming its alpha while pressed and restoring it when released,
 * then runs an optional filter and release callback when the finger lifts inside the view. The
 * constructors attach the listener to the view. onTouch drives animatePressed and animateRestore,
 * and on ACTION_DOWN it records the view's measured size so later MOVE and UP events can be tested
 * against those bounds. The view's current alpha is the pressed/rest state, so each animation
 * starts only from the exact matching value. The filter and callback live in a holder that is
 * created on the first setter call.
 */
package app.integrity;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AlphaTouchListener implements View.OnTouchListener {

    /**
     * Both values are compared with == against the view's alpha, so a view that does not start at
     * exactly restAlpha never enters the pressed state.
     */
    public float pressedAlpha = 0.666f, restAlpha = 1f;
    public boolean animate = true;
    /**
     * The measured size is captured on ACTION_DOWN. The MOVE and UP bounds tests use these stored
     * values, not the live size.
     */
    public int width, height;

    /**
     * Stays null until setTouchFilter or setReleaseCallback runs. The release branch of onTouch
     * requires it to be non-null.
     */
    public AlphaListenerHolder holder;

    public AlphaTouchListener(View view) {
        if (view != null) {
            view.setOnTouchListener(this);
        }
    }

    public AlphaTouchListener(View view, boolean animate) {
        this.animate = animate;
        if (view != null) {
            view.setOnTouchListener(this);
        }
    }

    public AlphaTouchListener(View view, boolean animate, float pressedAlpha) {
        this(view, animate);
        this.pressedAlpha = pressedAlpha;
    }

    public interface TouchFilter {
        boolean accept(View imageView);
    }

    public void setTouchFilter(TouchFilter filter) {
        AlphaListenerHolder.setFilter(getHolder(), filter);
    }

    public interface ReleaseCallback {
        void onRelease(View imageView);
    }

    public void setReleaseCallback(ReleaseCallback callback) {
        AlphaListenerHolder.setCallback(getHolder(), callback);
    }

    public static class AlphaListenerHolder {
        public TouchFilter filter;
        public ReleaseCallback callback;

        public static TouchFilter setFilter(AlphaListenerHolder holder, TouchFilter filter) {
            holder.filter = filter;
            return filter;
        }

        public static ReleaseCallback setCallback(AlphaListenerHolder holder, ReleaseCallback callback) {
            holder.callback = callback;
            return callback;
        }
    }

    public final AlphaListenerHolder getHolder() {
        if (holder != null) {
            return holder;
        } else {
            holder = new AlphaListenerHolder();
            return holder;
        }
    }

    public final void animateRestore(View v) {
        // Acts only when the view is exactly at pressedAlpha, so a second restore does nothing,
        // for example an UP after a MOVE has already restored. The property is set before the
        // animation starts, so the state check sees the final value during the 400 ms fade.
        if (v != null && v.getAlpha() == pressedAlpha) {
            v.setAlpha(restAlpha);

            if (animate) {
                Animation animation = new AlphaAnimation(pressedAlpha, restAlpha);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.setDuration(400L);
                animation.setFillAfter(true);
                v.startAnimation(animation);
            }
        }
    }

    public final void animatePressed(View v) {
        if (v != null && v.getAlpha() == restAlpha) {
            v.setAlpha(pressedAlpha);

            if (animate) {
                Animation animation = new AlphaAnimation(restAlpha, pressedAlpha);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.setDuration(150L);
                animation.setFillAfter(true);
                v.startAnimation(animation);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                animatePressed(v);
                width = v.getMeasuredWidth();
                height = v.getMeasuredHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that leaves the 0..width, 0..height box restores the view once and
                // returns false. For example, with width 200, an x of 250 fails x < width. Later
                // MOVEs skip this branch because the alpha is no longer pressedAlpha.
                if (!(event.getX() > 0 && event.getX() < width && event.getY() > 0 && event.getY() < height) && v.getAlpha() == pressedAlpha) {
                    animateRestore(v);
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release counts only when the finger lifts strictly inside the recorded bounds,
                // a holder exists and the view is still pressed. In every other case the view is
                // only restored.
                if (event.getX() > 0 && event.getX() < width && event.getY() > 0 && event.getY() < height && holder != null && v.getAlpha() == pressedAlpha) {
                    animateRestore(v);
                    if (holder != null && holder.filter != null) {
                        holder.filter.accept(v);
                    }
                    if (holder != null && holder.callback != null) {
                        holder.callback.onRelease(v);
                    }
                } else {
                    animateRestore(v);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                animateRestore(v);
                break;
        }
        // Returning true consumes the gesture, so this listener keeps receiving MOVE and UP events
        // after DOWN.
        return true;
    }
}
