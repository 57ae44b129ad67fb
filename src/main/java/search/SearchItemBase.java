/*
 * Holds the single row id shared by search rows, read and written through getId and setId.
 */
package search;

/**
 * Common part of a search row: the id the lists select, mark as favourite and expand by.
 */
public class SearchItemBase {

    public int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
