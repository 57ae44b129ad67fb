package animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

/**
 * Moves a ViewSwitcher (or any ViewAnimator) to its next child with a horizontal slide.
 */
public class SlideAnimator {

    public enum Direction {
        // The next child comes in from the left while the current one leaves to the right.
        LEFT_RIGHT
    }

    public static void slide(ViewAnimator switcher, Direction direction, long duration) {
        if (switcher == null) return;

        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        in.setDuration(duration);
        out.setDuration(duration);

        switcher.setInAnimation(in);
        switcher.setOutAnimation(out);
        switcher.showNext();
    }
}
