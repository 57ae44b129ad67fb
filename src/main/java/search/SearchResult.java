/*
 * Final fields pair a list type with the chosen ids. getMode and getItems are aliases of getType
 * and getIds, and the list is held as passed, not copied.
 */
package search;

import java.util.ArrayList;

/**
 * Posted on the bus with the ids picked on a search page (type 2 words, 3 phrases), so the
 * favourites screen that opened the search can add them to its list.
 */
public class SearchResult {

    public final int type;
    public final ArrayList ids;

    public SearchResult(int type, ArrayList ids) {
        this.type = type;
        this.ids = ids;
    }

    public int getType() {
        return type;
    }

    public int getMode() {
        return type;
    }

    public ArrayList getIds() {
        return ids;
    }

    public ArrayList getItems() {
        return ids;
    }
}
