/*
 * Wraps the raw item list passed to a background task as one parameter, kept as given, neither
 * copied nor checked.
 */
package params;

import java.util.ArrayList;

/**
 * Input of GameListBuilder.execute: the favourite items to turn into session words, each an int[]
 * {type, id, known}.
 */
public class WordsTaskParams {
    public final ArrayList items;

    public WordsTaskParams(ArrayList items) {
        this.items = items;
    }

    public ArrayList getItems() {
        return items;
    }
}
