/*
 * An immutable value in which each flag has two getters: isSelected and isCurrent both read
 * selected, isHighlighted and isDone both read highlighted, so callers may use either name.
 */
package app.items;

/**
 * One day of the week strip: its icon, short name, whether it is today (shown bold, "current")
 * and whether the daily goal was reached that day (highlighted background, "done").
 */
public class DayItem {
    public final int icon;
    public final String label;
    public final boolean selected;
    public final boolean highlighted;

    /**
     * The label is stored as given, null included.
     */
    public DayItem(int icon, String label, boolean selected, boolean highlighted) {
        this.icon = icon;
        this.label = label;
        this.selected = selected;
        this.highlighted = highlighted;
    }

    public int getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isCurrent() {
        return selected;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isDone() {
        return highlighted;
    }
}
