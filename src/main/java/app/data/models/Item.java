/*
 * Holds one selectable list entry with public, mutable fields: id, position, title, subtitle,
 * description and a selected flag that setSelected can flip after construction.
 */
package app.data.models;

public class Item {
    public String subtitle;
    public String description;
    public int id;
    public int position;
    public String title;
    public boolean selected;

    public Item(int id, int position, String description, String title, boolean selected) {
        // The five-argument form delegates with an empty subtitle, so getSubtitle returns ""
        // rather than null for entries built this way.
        this(id, position, description, "", title, selected);
    }

    public Item(int id, int position, String description, String subtitle, String title, boolean selected) {
        this.id = id;
        this.position = position;
        this.description = description;
        this.subtitle = subtitle;
        this.title = title;
        this.selected = selected;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
