/*
 * Shrinks dot 0 back to its resting size as the last step of the pulse cascade. The view's handler
 * runs it one step after stage 0 of DotAnimationListener.
 */
package app.hand;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class ScalePulseRunnable implements Runnable {


    public final DotAnimationListener listener;

    public ScalePulseRunnable(DotAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // 1.15 - 4 * 0.025 = 1.05, the peak pulseDot gave dot 0, so the shrink starts where the
        // grow ended.
        float scale = listener.baseScale - (listener.scaleStep * 4);
        Animation anim2 = new ScaleAnimation(scale, 1f, scale, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim2.setFillAfter(true);
        anim2.setInterpolator(new LinearInterpolator());
        anim2.setDuration(listener.stepDuration);
        ImageView dot = (ImageView) listener.layout.getChildAt(0);
        if (dot != null) {
            dot.startAnimation(anim2);
        }
    }
}
