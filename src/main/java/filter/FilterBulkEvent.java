/*
 * Immutable bus message pairing a filter type with a raw list. The list reference is stored as
 * given, not copied, so readers see whatever the sender keeps in it.
 */
package filter;

import java.util.ArrayList;

/**
 * Posted on the bus with the counted filter options of a filter type, one FilterItem per
 * requested item, in request order.
 */
public class FilterBulkEvent {
    public final int filterType;
    public final ArrayList items;

    public FilterBulkEvent(int filterType, ArrayList items) {
        this.filterType = filterType;
        this.items = items;
    }

    public int getFilterType() {
        return filterType;
    }

    public ArrayList getItems() {
        return items;
    }
}
