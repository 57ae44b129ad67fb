/*
 * Lets the spoken words of a rules page be saved as a single Serializable ItemList; getWords
 * returns the inherited items list itself.
 */
package app.model;

import java.util.ArrayList;

import app.data.models.ItemList;

/** The spoken words of a rules page as one Serializable (an ItemList), for the saved state. */
public class WordsList extends ItemList {

    public WordsList(ArrayList words) {
        super(words);
    }

    public ArrayList getWords() {
        return items;
    }
}
