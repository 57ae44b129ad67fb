/*
 * Groups items under a label; count is stored as passed and not derived from the list, so it can
 * differ from items.size(), and the final fields fix only the references, not the list contents.
 */
package app.data.models;

import java.util.ArrayList;

public class ItemGroup {

    public final ArrayList items;
    public final String label;
    public final int count;

    public ItemGroup(int itemCount, String sectionLabel, ArrayList itemList) {
        this.count = itemCount;
        this.label = sectionLabel;
        this.items = itemList;
    }

    public ArrayList getItems() {
        return items;
    }

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }
}
