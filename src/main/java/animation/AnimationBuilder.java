package animation;

import android.view.View;

/**
 * Entrance and exit animation of a screen part. Built with
 * {@code new AnimationBuilder.AnimationTargetBuilder(view).setOptions(options).build().start()}:
 * IN fades the view in while it rises by 24dp into place, OUT fades it out while it sinks by
 * 24dp. A null view is ignored.
 */
public class AnimationBuilder {

    public static final float SHIFT_DP = 24f;

    public final View view;
    public final AnimationOptions options;

    public AnimationBuilder(View view, AnimationOptions options) {
        this.view = view;
        this.options = options != null ? options : new AnimationOptions();
    }

    public void start() {
        View animated = options.getTarget() != null ? options.getTarget() : view;
        if (animated == null) return;

        float shift = SHIFT_DP * animated.getResources().getDisplayMetrics().density;
        animated.animate().cancel();
        if (options.getCurve() == AnimationCurve.OUT) {
            animated.animate().alpha(0f).translationY(shift).setDuration(options.getDuration()).setStartDelay(0).start();
        } else {
            animated.setAlpha(0f);
            animated.setTranslationY(shift);
            animated.animate().alpha(1f).translationY(0f).setDuration(options.getDuration()).setStartDelay(0).start();
        }
    }

    public static class AnimationTargetBuilder {

        public final View view;
        public AnimationOptions options;

        public AnimationTargetBuilder(View view) {
            this.view = view;
        }

        public AnimationTargetBuilder setOptions(AnimationOptions options) {
            this.options = options;
            return this;
        }

        public AnimationTargetBuilder withOptions(AnimationOptions options) {
            return setOptions(options);
        }

        public AnimationBuilder build() {
            return new AnimationBuilder(view, options);
        }
    }
}
