package app.state;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Keeps the letter chips of a writing game (WriteWordFragment, WriteArticleFragment) in the saved
 * instance state, so a recreated game shows the same letters in the same order.
 */
public class LetterListHolder implements Serializable {

    public final ArrayList letters;

    public LetterListHolder(ArrayList letters) {
        this.letters = letters;
    }

    public ArrayList getLetters() {
        return letters;
    }

    public ArrayList getTiles() {
        return letters;
    }
}
