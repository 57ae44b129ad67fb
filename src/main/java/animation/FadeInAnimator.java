package animation;

import android.view.View;

/**
 * Fades a view in from transparent after a delay.
 */
public class FadeInAnimator {

    public void start(View view, long duration, long delay) {
        if (view == null) return;
        view.animate().cancel();
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(duration).setStartDelay(delay).start();
    }
}
