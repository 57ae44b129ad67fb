/*
 * Immutable bus message carrying one result count for one filter type; the getters only return the
 * public final fields.
 */
package filter;

/**
 * Posted on the bus with the number of search results for a filter type.
 */
public class CountUpdateEvent {
    public final int filterType;
    public final int count;

    public CountUpdateEvent(int filterType, int count) {
        this.filterType = filterType;
        this.count = count;
    }

    public int getFilterType() {
        return filterType;
    }

    public int getCount() {
        return count;
    }
}
