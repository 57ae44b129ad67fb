/*
 * Immutable message carrying a single View visibility constant. The value is not checked, so any
 * int passes through.
 */
package filter;

/**
 * Posted on the bus by the search screens with the visibility (View.VISIBLE or View.GONE) the
 * search main screen gives its views.
 */
public class ScreenEvent {
    public final int visibility;

    public ScreenEvent(int visibility) {
        this.visibility = visibility;
    }

    public int getVisibility() {
        return visibility;
    }
}
