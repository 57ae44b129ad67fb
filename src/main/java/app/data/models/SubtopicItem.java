/*
 * Value holder with public fields; only the selected flag has a setter, which lets a list toggle
 * the choice on the object it was given. It is Serializable, and its fields are all primitives or
 * Strings, so Java serialization can write it whole.
 */
package app.data.models;

import java.io.Serializable;

/**
 * One fully learned alphabet topic for the review lists: its id, how many subtopics it has, its
 * name, the count label shown with it, and whether it is selected.
 */
public class SubtopicItem implements Serializable {
    public int id;
    public int count;
    public String name;
    public String label;
    public boolean selected;

    public SubtopicItem(int id, int count, String name, String label, boolean selected) {
        this.id = id;
        this.count = count;
        this.name = name;
        this.label = label;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
