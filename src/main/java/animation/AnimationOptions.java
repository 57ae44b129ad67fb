package animation;

import android.view.View;

/**
 * Settings of one view animation: duration, direction and, optionally, the view to animate in
 * place of the builder's view.
 */
public class AnimationOptions {

    public long duration = 300;
    public AnimationCurve curve = AnimationCurve.IN;
    public View target;

    public AnimationOptions setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimationOptions setCurve(AnimationCurve curve) {
        this.curve = curve;
        return this;
    }

    public AnimationOptions setTarget(View target) {
        this.target = target;
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public AnimationCurve getCurve() {
        return curve;
    }

    public View getTarget() {
        return target;
    }
}
