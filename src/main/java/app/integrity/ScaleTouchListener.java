/*
 * Gives a view press feedback by scaling it up while touched. When the view contains a buttonLabel
 * child whose tag holds a drawable resource id, it also cross-fades that label's background to a
 * pressed drawable and back. onTouch calls animatePressed on ACTION_DOWN and records the measured
 * size. A MOVE outside those bounds, an UP or a CANCEL calls animateRestore, and a release inside
 * the bounds also calls the click callback. The view's scaleX is the pressed/rest state, so each
 * animation runs only from the exact matching value.
 */
package app.integrity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;

import com.norvotix.widgets.textview.TextViewCustom;

import androidx.core.content.ContextCompat;

public class ScaleTouchListener implements View.OnTouchListener {

    /**
     * Used to load drawables. The static getContext also reads it from inside the anonymous
     * animation listener.
     */
    public Context context;
    /**
     * The equality checks against getScaleX rely on these exact values, so a view not at 1f never
     * enters the pressed state.
     */
    public float pressedScale = 1.05f, restScale = 1f;
    public int width, height;

    /**
     * Stays null until setClickCallback runs. A release inside the view fires the callback only
     * when the holder exists.
     */
    public ClickCallbackHolder holder;

    public ScaleTouchListener(Context context, View view) {
        this.context = context;
        // The view must be non-null, because the listener is attached to it here.
        view.setOnTouchListener(this);
    }

    public static Context getContext(ScaleTouchListener listener) {
        return listener.context;
    }

    public interface ClickCallback {
        void onClick(View imageView);
    }

    //OnClickCallback
    public void setClickCallback(ClickCallback callback) {
        ClickCallbackHolder.setCallback(getHolder(), callback);
    }

    public static class ClickCallbackHolder {
        public ClickCallback callback;

        public static ClickCallback setCallback(ClickCallbackHolder holder, ClickCallback callback) {
            holder.callback = callback;
            return callback;
        }
    }

    public final ClickCallbackHolder getHolder() {
        if (holder != null) {
            return holder;
        } else {
            holder = new ClickCallbackHolder();
            return holder;
        }
    }

    public final void animateRestore(final View v) {
        // Sets the scale at once, then plays a 150 ms shrink centred on the view (0.5, 0.5 of its
        // own size).
        if (v != null && v.getScaleX() == pressedScale) {
            v.setScaleX(restScale);
            v.setScaleY(restScale);

            // The buttonLabel view must be a TextViewCustom, and its tag must be an Integer
            // drawable id for the cast below.
            final TextViewCustom label = (TextViewCustom) v.findViewById(ResourceIds2.buttonLabel);
            if (label != null && label.getTag() != null) {
                label.setBackground(null);
                Drawable drawOut = ContextCompat.getDrawable(context, (int) label.getTag());
                if (drawOut != null) {
                    // The layers are ordered pressed then normal, so the transition fades back to
                    // the label's normal background. onAnimationEnd then swaps the
                    // TransitionDrawable for a plain copy of that drawable.
                    Drawable[] layersOut = {ContextCompat.getDrawable(context, app.resources.ResourceIds.pressedBackground), drawOut};
                    TransitionDrawable tdOut = new TransitionDrawable(layersOut);
                    label.setBackground(tdOut);
                    tdOut.startTransition(150);
                }
            }

            Animation animation = new ScaleAnimation(pressedScale, restScale, pressedScale, restScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(150L);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (label != null && label.getTag() != null) {
                        Drawable drawIn = ContextCompat.getDrawable(getContext(ScaleTouchListener.this), (int) label.getTag());
                        if (drawIn != null) {
                            label.setBackground(drawIn);
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            v.startAnimation(animation);
        }
    }

    public final void animatePressed(View v) {
        if (v != null && v.getScaleX() == restScale) {
            v.setScaleX(pressedScale);
            v.setScaleY(pressedScale);

            TextViewCustom label = (TextViewCustom) v.findViewById(ResourceIds2.buttonLabel);
            if (label != null && label.getTag() != null) {
                Drawable drawOut = ContextCompat.getDrawable(context, (int) label.getTag());
                if (drawOut != null) {
                    // The layer order is reversed, so this fades from normal to pressed over 150
                    // ms. The pressed layer stays as the background until restore.
                    Drawable[] layersOut = {drawOut, ContextCompat.getDrawable(context, app.resources.ResourceIds.pressedBackground)};
                    TransitionDrawable tdOut = new TransitionDrawable(layersOut);
                    label.setBackground(tdOut);
                    tdOut.startTransition(150);
                }
            }

            Animation animation = new ScaleAnimation(restScale, pressedScale, restScale, pressedScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(150L);
            // Fill-after keeps the enlarged frame after the animation ends. The view's own scale
            // was already set above.
            animation.setFillAfter(true);
            v.startAnimation(animation);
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
                // Dragging out of the bounds recorded on DOWN restores the view once and returns
                // false. For example, with height 80, a y of -5 fails y > 0.
                if (!(event.getX() > 0 && event.getX() < width && event.getY() > 0 && event.getY() < height) && v.getScaleX() == pressedScale) {
                    animateRestore(v);
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A click needs a lift strictly inside the bounds, an existing holder and a view
                // that is still scaled.
                if (event.getX() > 0 && event.getX() < width && event.getY() > 0 && event.getY() < height && holder != null && v.getScaleX() == pressedScale) {
                    animateRestore(v);
                    if (context != null) {
                        holder.callback.onClick(v);
                    } else {
                        holder.callback.onClick(v);
                    }
                } else {
                    animateRestore(v);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                animateRestore(v);
                break;
        }
        // Consumes the gesture so that later events keep reaching this listener.
        return true;
    }
}
