package app.model;

import java.io.Serializable;
import java.util.ArrayList;

/** The spoken words of a rules page as one Serializable, for the saved state. */
public class WordsList implements Serializable {

    public final ArrayList words;

    public WordsList(ArrayList words) {
        this.words = words;
    }

    public ArrayList getWords() {
        return words;
    }
}
