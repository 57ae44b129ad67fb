/*
 * Holds a fixed id and a changeable excluded flag that filtering reads; the one-argument
 * constructor makes an item that takes part in play.
 */
package app.gameplay;

/**
 * A word or phrase offered to a game: its presentation id and whether it is left out of play
 * (ProgressTask.filterUnplayedItems keeps the items neither excluded nor already answered right
 * in the game).
 */
public class PlayItem {

    public final int id;
    /**
     * Mutable, unlike id, so an item can be excluded or brought back after it is created.
     */
    public boolean excluded;

    public PlayItem(int id) {
        this(id, false);
    }

    public PlayItem(int id, boolean excluded) {
        this.id = id;
        this.excluded = excluded;
    }

    public int getId() {
        return id;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }
}
