/*
 * Shows short visual feedback as a "bubble": an enlarged copy of a tapped view's text, overlaid in
 * a shared RelativeLayout, which later shrinks and is removed. showFeedback drives the sequence.
 * Phase 0 calls showBubble, which inflates a bubble layout, copies the source text, adds it to the
 * container, places it over the source using screen coordinates, and starts a grow
 * BubbleAnimation. The returned view is kept in bubbleLayout. Phase 1 calls hideBubble, which
 * changes the background, runs a shrink animation on bubbleLayout, and then empties the container.
 * Phase 0 must come first, or hideBubble only clears the container.
 */
package app.integrity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;

import app.resources.DimenRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import androidx.core.content.ContextCompat;

public class FeedbackAnimator {

    public Context context;
    /**
     * Parent for every bubble. clearContainer removes all of its children, not only the bubble, so
     * it should hold nothing else.
     */
    public RelativeLayout container;

    /**
     * Loaded once per instance from the app assets and applied to each bubble's copied text when
     * it is non-null.
     */
    public Typeface typeface;
    /**
     * Set only by showFeedback phase 0 and read by hideBubble. clearContainer does not reset it.
     */
    public LinearLayout bubbleLayout;

    public FeedbackAnimator(Context context, RelativeLayout container) {
        this.context = context;
        this.container = container;
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoMono-Regular.ttf");
    }

    /**
     * place a copy of the bubble over the given view and grow it
     */
    public final LinearLayout showBubble(View bubble, long duration) {
        // Stays null when the source view or the container is null. In that case nothing is added
        // and showFeedback stores null.
        LinearLayout _tmpView = null;
        if (bubble != null && container != null) {
            // Inflated with no parent, so the view has no layout params until addView gives it
            // defaults. That is why the size changes below must come after container.addView.
            _tmpView = (LinearLayout) LayoutInflater.from(context).inflate(ResourceIds3.bubbleLayout, null, false);
            LinearLayout animatedView = _tmpView.findViewById(ResourceIds2.bubbleContainer);
            // Both views stay hidden so the bubble never appears at its default position before it
            // is moved. BubbleAnimation makes them visible on its first frame.
            animatedView.setVisibility(View.INVISIBLE);
            _tmpView.setVisibility(View.INVISIBLE);
            animatedView.setBackground(ContextCompat.getDrawable(context, ResourceIds.bubbleBackground));

            TextViewCustom _bubbleText = animatedView.findViewById(ResourceIds2.bubbleText);
            // Requires the source view to contain a TextViewCustom with the bubbleText id.
            // Otherwise this line throws.
            _bubbleText.setText(((TextViewCustom) bubble.findViewById(ResourceIds2.bubbleText)).getText());
            if (typeface != null) {
                _bubbleText.setTypeface(typeface);
            }
            animatedView.setVisibility(View.INVISIBLE);
            container.addView(_tmpView);
            container.invalidate();

            // Example: source measured width 100 and padding 10 give an outer frame of 120 by 120,
            // and the inner view starts at 100.
            int _padding = context.getResources().getDimensionPixelSize(DimenRes.bubblePadding);
            int _oldWidth = bubble.getMeasuredWidth();
            // The measured width is used for both sides, so the starting size is square. This
            // matches BubbleAnimation, which always sets the height equal to the width.
            int _oldHeight = bubble.getMeasuredWidth();
            int _incrWidth = (int) (_oldWidth + _padding * 2);
            int _incrHeight = (int) (_oldHeight + _padding * 2);

            _tmpView.getLayoutParams().width = _incrWidth;
            _tmpView.getLayoutParams().height = _incrHeight;
            animatedView.getLayoutParams().width = _oldWidth;
            animatedView.getLayoutParams().height = _oldHeight;

            // Equals the padding when the width is even: (120 − 100) / 2 = 10. Subtracting it from
            // x and y centers the larger frame over the source.
            int shiftAmount = (_incrWidth - _oldWidth) / 2;

            int[] nm = new int[2];
            // Both positions are on-screen coordinates, so their difference is the source's offset
            // inside the container. Example: source at (300, 500) and container at (0, 200) give
            // (300, 300), then (290, 290) after the shift.
            bubble.getLocationOnScreen(nm);
            int[] xy = new int[]{0, 0};
            container.getLocationOnScreen(xy);
            float x = nm[0] - xy[0];
            float y = nm[1] - xy[1];
            // A zero-duration property animation, used only to set the position at once.
            _tmpView.animate().x(x - shiftAmount).y(y - shiftAmount).setDuration(0).start();

            // Grows the inner view from the old width to the old width plus one padding, for
            // example 100 to 110, decelerating toward the end.
            Animation _bubbleAnimation = new BubbleAnimation(_tmpView, _oldWidth, _incrWidth - _padding, BubbleAnimation.grow);
            _bubbleAnimation.setDuration(duration);
            _bubbleAnimation.setInterpolator(new DecelerateInterpolator());
            _tmpView.startAnimation(_bubbleAnimation);
        }
        return _tmpView;
    }

    /**
     * shrink the shown bubble and clear the container afterwards
     */
    public final void hideBubble(LinearLayout bubble, int oldWidth, long duration, int type) {
        // Without a stored bubble there is nothing to animate, so the container is cleared at
        // once. The bubble argument itself is not read.
        if (bubbleLayout != null) {
            int _padding = context.getResources().getDimensionPixelSize(DimenRes.bubblePadding);
            LinearLayout bubbleView = bubbleLayout.findViewById(ResourceIds2.bubbleContainer);
            // Type 2 passes the final background drawable for the first two slots. Every other
            // type passes the flash drawable between two normal backgrounds.
            if (type == 2) {
                AppUtils.crossfadeLoop(context, bubbleView, ResourceIds.bubbleBackgroundFinal, ResourceIds.bubbleBackgroundFinal, ResourceIds.bubbleBackground, (int) duration);
            } else {
                AppUtils.crossfadeLoop(context, bubbleView, ResourceIds.bubbleBackground, ResourceIds.bubbleBackgroundFlash, ResourceIds.bubbleBackground, (int) duration);
            }
            // In shrink mode the size starts at toSize and ends at fromSize. Example: outer width
            // 120 and padding 10 start the inner view at 110 and end at oldWidth.
            Animation _bubbleAnimation = new BubbleAnimation(bubbleLayout, oldWidth, bubbleLayout.getMeasuredWidth() - _padding, BubbleAnimation.shrink);
            _bubbleAnimation.setDuration(duration);
            _bubbleAnimation.setInterpolator(new AccelerateInterpolator());
            bubbleLayout.startAnimation(_bubbleAnimation);
            // The no-argument Handler uses the calling thread's Looper, so this must run on a
            // thread that has one. The delay is twice the duration (400 ms for showFeedback's 200)
            // so the shrink finishes before the views are removed.
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            clearContainer();
                        }
                    },
                    duration + duration);
        } else {
            clearContainer();
        }

    }

    public final void clearContainer() {
        if (container != null) {
            // removeAllViewsInLayout does not request a layout pass, so the explicit invalidate
            // asks for a redraw.
            container.removeAllViewsInLayout();
            container.invalidate();
        }
    }

    /**
     * Phase 0 shows the bubble with a 100 ms grow, phase 1 hides it with a 200 ms shrink, and any
     * other phase does nothing. In phase 1 the sender must be a LinearLayout or the cast throws.
     */
    public void showFeedback(View sender, int phase, int type) {
        if (sender != null) {
            if (phase == 0) {
                bubbleLayout = showBubble(sender, 100);
            } else if (phase == 1) {
                hideBubble((LinearLayout) sender, sender.getMeasuredWidth(), 200, type);
            }
        }
    }

    /**
     * Resizes the bubbleContainer child of the given layout on each frame through its layout
     * params, keeping it square. Its parent must use LinearLayout.LayoutParams for the casts below
     * to work.
     */
    public static class BubbleAnimation extends Animation {

        public final static int shrink = 0;
        public final static int grow = 1;
        public final LinearLayout bubble;
        public final int toSize;
        public final int fromSize;
        public final int mode;

        public BubbleAnimation(LinearLayout bubble, int fromSize, int toSize, int mode) {
            this.bubble = bubble;
            this.fromSize = fromSize;
            this.toSize = toSize;
            this.mode = mode;
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            if (mode == grow) {
                LinearLayout _animatedView = bubble.findViewById(ResourceIds2.bubbleContainer);
                // Grow maps time 0 to fromSize and time 1 to toSize. Example: 100 to 110 at 0.5
                // gives 105.
                int width = Math.round(fromSize + ((float) toSize - fromSize) * interpolatedTime);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) _animatedView.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = width;
                _animatedView.setLayoutParams(layoutParams);
                // The first frame reveals both the inner and outer views, which showBubble left
                // invisible.
                if (_animatedView.getVisibility() == View.INVISIBLE) {
                    _animatedView.setVisibility(View.VISIBLE);
                    bubble.setVisibility(View.VISIBLE);
                }
            } else if (mode == shrink) {
                LinearLayout _animatedView = bubble.findViewById(ResourceIds2.bubbleContainer);
                // Runs in reverse: time 0 gives toSize and time 1 gives fromSize. Example: from
                // 100, to 110 at 0.25 gives round(107.5) = 108.
                int width = Math.round(fromSize + ((float) toSize - fromSize) * (1.0f - interpolatedTime));
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) _animatedView.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = width;
                _animatedView.setLayoutParams(layoutParams);
                if (_animatedView.getVisibility() == View.INVISIBLE) {
                    _animatedView.setVisibility(View.VISIBLE);
                    bubble.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
