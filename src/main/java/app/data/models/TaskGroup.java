/*
 * Serializable group with a title, a raw item list, an int value and an enabled flag; getName,
 * getIconRes and isSelected return the same fields as getTitle, getCount and isEnabled, so
 * setEnabled also changes what isSelected reports.
 */
package app.data.models;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskGroup implements Serializable {
    public String title;
    public ArrayList items;
    public int count;
    public boolean enabled;


    public TaskGroup(String title, ArrayList items, int count, boolean enabled) {
        this.title = title;
        this.items = items;
        this.count = count;
        this.enabled = enabled;
    }

    public int getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList getItems() {
        return items;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The third constructor value is the group's icon (TopicLoaderTask passes a drawable). */
    public int getIconRes() {
        return count;
    }

    public String getName() {
        return title;
    }

    /** A practice group is picked when enabled. */
    public boolean isSelected() {
        return enabled;
    }
}
