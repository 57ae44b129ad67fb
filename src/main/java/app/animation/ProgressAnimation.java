/*
 * Animates a ProgressBar by writing an interpolated value into it on every frame, and animateTo
 * reuses the same instance for later moves from wherever the bar stands.
 */
package app.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

/**
 * Moves a progress bar from one value to another, for use with progressBar.startAnimation.
 */
public class ProgressAnimation extends Animation {

    public final ProgressBar progressBar;
    public float from;
    public float to;

    public ProgressAnimation(ProgressBar progressBar, float from, float to) {
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }

    /**
     * Runs again, from the bar's current progress to target. The restart is posted, so it may be
     * called from this animation's own end callback.
     */
    public void animateTo(int target) {
        // Read at call time, so a move cut short halfway continues from the value the bar shows.
        from = progressBar.getProgress();
        to = target;
        progressBar.post(() -> {
            reset();
            progressBar.startAnimation(this);
        });
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Linear blend of the two ends, truncated to int: from 20 to 80 at interpolatedTime 0.5
        // gives 50.
        progressBar.setProgress((int) (from + (to - from) * interpolatedTime));
    }
}
