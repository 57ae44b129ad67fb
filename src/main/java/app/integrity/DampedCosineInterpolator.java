/*
 * Maps animation progress onto a cosine wave whose swing shrinks exponentially, so the output
 * oscillates around 1 and settles there.
 */
package app.integrity;

import android.view.animation.Interpolator;

/**
 * An interpolator that works like a damped cosine.
 */
public class DampedCosineInterpolator implements Interpolator {
    public double damping;
    public double frequency;

    public DampedCosineInterpolator(double damping, double frequency) {
        this.damping = damping;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float input) {
        // Input 0 always gives 0; with damping 1 and frequency 0, input 1 gives 1 minus 1/e, about
        // 0.632.
        return (float) (-1.0f * Math.pow(Math.E, -input / damping) * Math.cos(frequency * input) + 1);
    }
}
