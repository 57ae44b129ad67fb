/*
 * Holds one review-grid group as plain mutable fields. getItems, getEntries and getWordIds all
 * return the same items list, not a copy, so a change made through any of them is seen by all
 * three.
 */
package app.data.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One group of words of the review grid (type 1 to 4, by how long ago they were learned), with its
 * title, the word ids in it and whether it is checked.
 */
public class CategoryGroup implements Serializable {
    public int type;
    public String name;
    public ArrayList items;
    public boolean selected;

    public CategoryGroup(int type, String name, ArrayList items, boolean selected) {
        this.type = type;
        this.name = name;
        this.items = items;
        this.selected = selected;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public ArrayList getItems() {
        return items;
    }

    public ArrayList getEntries() {
        return items;
    }

    public ArrayList getWordIds() {
        return items;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only the selected flag has a setter; the other fields change only through direct writes to
     * the public fields.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
