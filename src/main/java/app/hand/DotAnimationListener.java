/*
 * Returns each dot of the pulse cascade to its resting size and moves the cascade on when a dot's
 * grow animation finishes. HandPopupView.pulseDot grows dot i and attaches one of these listeners
 * with stage i. Its onAnimationEnd shrinks a dot back to scale 1 and calls pulseDot for i - 1, so
 * the cascade runs through dots 4, 3, 2, 1 and 0. Stage 0 instead posts a ScalePulseRunnable
 * through the view's shared handler and stores it in pendingRunnable, so resetAll can remove it.
 */
package app.hand;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class DotAnimationListener implements Animation.AnimationListener {

    /**
     * Index of the dot whose grow animation this listener watches; only values 0 to 4 take any
     * action.
     */
    public final int stage;
    /**
     * Peak scale the watched dot grew to; only stage 4 reads it, shrinking dot 4 from this value.
     */
    public final float initialScale;
    public final long holdDuration;
    public final RelativeLayout layout;
    public final float baseScale;
    public final float scaleStep;
    public final long stepDuration;
    public final HandPopupView handPopupView;

    public DotAnimationListener(HandPopupView handPopupView, int stage, float initialScale, long holdDuration, RelativeLayout layout, float baseScale, float scaleStep, long stepDuration) {
        this.handPopupView = handPopupView;
        this.stage = stage;
        this.initialScale = initialScale;
        this.holdDuration = holdDuration;
        this.layout = layout;
        this.baseScale = baseScale;
        this.scaleStep = scaleStep;
        this.stepDuration = stepDuration;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Most stages shrink dot stage + 1 from the peak pulseDot gave that dot. With baseScale 1.15
     * and scaleStep 0.025, stage 0 starts dot 1 at 1.075, stage 1 starts dot 2 at 1.1 and stage 2
     * starts dot 3 at 1.125. These match 1.15 - (4 - i) * 0.025 in pulseDot. Stage 4 shrinks dot 4
     * itself, and stage 3 shrinks nothing.
     */
    @Override
    public void onAnimationEnd(Animation animation) {

        float scale = 1;
        Animation anim2;

        switch (stage) {
            case 0:
                scale = baseScale - (scaleStep * 3);
                anim2 = new ScaleAnimation(scale, 1f, scale, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim2.setFillAfter(true);
                anim2.setInterpolator(new LinearInterpolator());
                anim2.setDuration(stepDuration);
                ImageView dot = (ImageView) layout.getChildAt(1);
                if (dot != null) {
                    dot.startAnimation(anim2);
                }

                // Dot 0 is shrunk one stepDuration later, after dot 1's shrink has run.
                handPopupView.pendingRunnable = new ScalePulseRunnable(this);
                handPopupView.handler.postDelayed(handPopupView.pendingRunnable, stepDuration);


                break;
            case 1:
                scale = baseScale - (scaleStep * 2);
                anim2 = new ScaleAnimation(scale, 1f, scale, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim2.setFillAfter(true);
                anim2.setInterpolator(new LinearInterpolator());
                anim2.setDuration(stepDuration);

                dot = (ImageView) layout.getChildAt(2);
                if (dot != null) {
                    dot.startAnimation(anim2);
                }

                handPopupView.pulseDot(layout, 0);
                break;
            case 2:
                scale = baseScale - scaleStep;
                anim2 = new ScaleAnimation(scale, 1f, scale, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim2.setFillAfter(true);
                anim2.setInterpolator(new LinearInterpolator());
                anim2.setDuration(stepDuration);


                dot = (ImageView) layout.getChildAt(3);
                if (dot != null) {
                    dot.startAnimation(anim2);
                }

                handPopupView.pulseDot(layout, 1);
                break;
            case 3:
                handPopupView.pulseDot(layout, 2);
                break;
            // Stage 4 uses the longer holdDuration and a decelerating curve, so the largest dot
            // eases back while the smaller dots pulse quickly.
            case 4:
                scale = initialScale;
                anim2 = new ScaleAnimation(scale, 1f, scale, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim2.setFillAfter(true);
                anim2.setInterpolator(new DecelerateInterpolator());
                anim2.setDuration(holdDuration);

                dot = (ImageView) layout.getChildAt(4);
                if (dot != null) {
                    dot.startAnimation(anim2);
                }

                handPopupView.pulseDot(layout, 3);
                break;
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
