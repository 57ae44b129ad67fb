/*
 * Immutable and unchecked: a null favoriteId is kept as given and returned by both id getters, so
 * callers must test it before opening a table. The same string serves as id and table name, which
 * is why one field backs two getters.
 */
package ma;

/**
 * One favourite list of the current course, as AppUtils.getFavorites / getFavorite give it
 * (FavoriteRepository.getFavorites): its table name (the full fid), type (1 own list, 3 a list
 * saved from someone else, shown as recommended), order and title. An entry whose favourite id is
 * null stands for "no such list".
 */
public class FavoriteEntry {

    public final String favoriteId;
    public final int type;
    /**
     * Sort position among the course's lists, stored as given.
     */
    public final int order;
    public final String title;

    public FavoriteEntry(String favoriteId, int type, int order, String title) {
        this.favoriteId = favoriteId;
        this.type = type;
        this.order = order;
        this.title = title;
    }

    public String getFavoriteId() {
        return favoriteId;
    }

    /** The list's table, the same as getFavoriteId(). */
    public String getTableId() {
        return favoriteId;
    }

    public int getType() {
        return type;
    }

    public int getOrder() {
        return order;
    }

    public String getTitle() {
        return title;
    }
}
