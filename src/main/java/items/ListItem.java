/*
 * Immutable pairing of a view type with an optional ProgressSection; the one-argument constructor
 * leaves data null, so only rows built with a section carry one.
 */
package items;

/**
 * One row of the You/stats list (DashboardAdapter): its view type and, for the progress row
 * (type 1), the progress section it shows.
 */
public class ListItem {
    public final int type;
    public final ProgressSection data;

    public ListItem(int type) {
        this(type, null);
    }

    public ListItem(int type, ProgressSection data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public ProgressSection getData() {
        return data;
    }
}
