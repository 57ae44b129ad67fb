/*
 * Keeps the ring list it is given without copying it, so rings changed through getItems() are the
 * same objects this section holds.
 */
package items;

import com.norvotix.widgets.circleProgress.CircleProgressView;

import java.util.ArrayList;

/**
 * The progress rings of the stats list's progress row; the adapter fills in their progress and
 * colours when it binds the row.
 */
public class ProgressSection {
    public final ArrayList<CircleProgressView.Ring> items;

    public ProgressSection(ArrayList<CircleProgressView.Ring> items) {
        this.items = items;
    }

    public ArrayList<CircleProgressView.Ring> getItems() {
        return items;
    }
}
