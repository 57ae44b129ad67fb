/*
 * Immutable request naming a filter type and the items to count. The list is kept by reference,
 * and the answer is expected to hold one item per entry, in the same order.
 */
package filter;

import java.util.ArrayList;

/**
 * Posted by the filter screen: asks the search page of filterType (2 words, 3 phrases) to count
 * each of its FilterItems; the page answers with a FilterBulkEvent.
 */
public class FilterRequest {

    public final int filterType;
    public final ArrayList items;

    public FilterRequest(int filterType, ArrayList items) {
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
