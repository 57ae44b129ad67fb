/*
 * Adds no state to ItemList: the constructor passes the list up, and getLetters and getTiles
 * return the same inherited items list, so a change made through one shows in the other.
 */
package app.state;

import java.util.ArrayList;

import app.data.models.ItemList;

/**
 * Keeps the letter chips of a writing game (WriteWordFragment, WriteArticleFragment) in the saved
 * instance state as an ItemList, so a recreated game shows the same letters in the same order.
 */
public class LetterListHolder extends ItemList {

    public LetterListHolder(ArrayList letters) {
        super(letters);
    }

    public ArrayList getLetters() {
        return items;
    }

    public ArrayList getTiles() {
        return items;
    }
}
