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
        LEFT_RIGHT,
        // The other way: in from the right, out to the left (turning a find-pairs card back).
        RIGHT_LEFT
    }

    public static void slide(ViewAnimator switcher, Direction direction, long duration) {
        if (switcher == null) return;

        float side = direction == Direction.RIGHT_LEFT ? -1f : 1f;
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -side, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, side,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        in.setDuration(duration);
        out.setDuration(duration);

        switcher.setInAnimation(in);
        switcher.setOutAnimation(out);
        switcher.showNext();
    }
}
