/*
 * Pairs a spoken word with its numeric match result; both are final.
 */
package app.model;

import java.io.Serializable;

/**
 * One word the learner said on a rules page, with the result: 1 when it matched the expected word,
 * 0 otherwise.
 */
public class WordItem implements Serializable {

    public final String word;
    public final int result;

    public WordItem(String word, int result) {
        this.word = word;
        this.result = result;
    }

    public String getWord() {
        return word;
    }

    public int getResult() {
        return result;
    }

    public boolean isCorrect() {
        // Only 1 counts; any other result, not just 0, reads as wrong.
        return result == 1;
    }
}
