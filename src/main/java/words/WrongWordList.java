/*
 * Wraps an ArrayList of WrongWord in ItemList; getWords returns the inherited items list, cast
 * unchecked to WrongWord elements.
 */
package words;

import java.util.ArrayList;

import app.data.models.ItemList;

/** The wrong choices of a game question, kept across recreation ("listWrongWords") as an ItemList. */
public class WrongWordList extends ItemList {

    public WrongWordList(ArrayList<WrongWord> words) {
        super(words);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<WrongWord> getWords() {
        return items;
    }
}
