/*
 * Serializable value for one word of a finished game's result lists. The constructor sets all four
 * public fields once, and each getter returns its field unchanged.
 */
package models;

import java.io.Serializable;

/** One word of the end-of-game lists: its id, text, translation and transliteration. */
public class ResultItem implements Serializable {

    /**
     * The id the word was listed under. Nothing here checks it.
     */
    public int wordId;
    public String word;
    public String translation;
    public String transliteration;

    public ResultItem(int wordId, String word, String translation, String transliteration) {
        this.wordId = wordId;
        this.word = word;
        this.translation = translation;
        this.transliteration = transliteration;
    }

    public int getWordId() {
        return wordId;
    }

    public String getWord() {
        return word;
    }

    public String getTranslation() {
        return translation;
    }

    public String getTransliteration() {
        return transliteration;
    }
}
