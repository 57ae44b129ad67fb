/*
 * Serializable wrapper that lets a round's cards survive a state save. The list is held by
 * reference, not copied.
 */
package gamedata;

import java.io.Serializable;
import java.util.ArrayList;

/** The answer cards of a find-image round, kept across a state save. */
public class GameDataList implements Serializable {
    public final ArrayList<GameDataItem> items;

    public GameDataList(ArrayList<GameDataItem> items) {
        this.items = items;
    }

    public ArrayList<GameDataItem> getItems() {
        return items;
    }
}
