/*
 * A list row whose id, prefix and title are final, with selected as its one mutable flag.
 */
package models;

/**
 * A selectable lesson row (LessonListAdapter): its id, a prefix shown before the title (e.g. a
 * number "1. ") and the title.
 */
public class LessonItem {

    public final int id;
    public final String prefix;
    public final String title;
    public boolean selected;

    public LessonItem(int id, String prefix, String title, boolean selected) {
        this.id = id;
        // A null prefix becomes an empty string, so prefix and title can be joined without showing
        // null.
        this.prefix = prefix != null ? prefix : "";
        this.title = title;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
