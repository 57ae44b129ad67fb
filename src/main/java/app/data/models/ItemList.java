/*
 * Serializable wrapper around one raw ArrayList; the final field keeps the same list reference
 * while its contents can still change.
 */
package app.data.models;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemList implements Serializable {
    public final ArrayList items;

    public ItemList(ArrayList items) {
        this.items = items;
    }

    public ArrayList getItems() {
        return items;
    }
}
