/*
 * Immutable bus message describing one filter change: an action code, the filter type it concerns,
 * an int value and an optional list, all fixed at construction.
 */
package filter;

import java.util.ArrayList;

/**
 * Posted on the bus when a search filter changes. Actions: 1 filter loaded (items = selected
 * ids), 2 removed, 3 cleared, 4 value 1 when a selection exists, 5 sort order changed (value).
 */
public class FilterChangeEvent {
    public final int action;
    public final int filterType;
    public final int value;
    /**
     * The class comment gives this list content only for action 1 (the selected ids). The
     * constructor accepts any reference unchecked, null included.
     */
    public final ArrayList items;

    public FilterChangeEvent(int action, int filterType, int value, ArrayList items) {
        this.action = action;
        this.filterType = filterType;
        this.value = value;
        this.items = items;
    }

    public int getAction() {
        return action;
    }

    public int getFilterType() {
        return filterType;
    }

    public int getValue() {
        return value;
    }

    public ArrayList getItems() {
        return items;
    }
}
