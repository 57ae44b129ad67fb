/*
 * Maps input t in 0..1 to 1 - (1 - t)², a quadratic ease-out: 0.5 gives 0.75, 1 gives 1.
 */
package interpolators;

import android.view.animation.Interpolator;

/**
 * Timing of a counting number: fast at first, slowing down as it reaches the final value.
 */
public class CountInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return 1f - (1f - input) * (1f - input);
    }
}
