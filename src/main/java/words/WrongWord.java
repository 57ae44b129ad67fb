/*
 * Serializable holder of one wrong choice whose fields are all set through the constructor.
 * getWordId and getId both return the same wordId, and imageId is kept as a plain int.
 */
package words;

import java.io.Serializable;

/** A wrong choice offered next to the right word in a game: its id, text, alternate text and image. */
public class WrongWord implements Serializable {

    public int wordId;
    public String word;
    public String alternateText;
    public int imageId;

    public WrongWord(int wordId, String word, String alternateText, int imageId) {
        this.wordId = wordId;
        this.word = word;
        this.alternateText = alternateText;
        this.imageId = imageId;
    }

    public int getWordId() {
        return wordId;
    }

    public int getId() {
        return wordId;
    }

    public String getWord() {
        return word;
    }

    public String getAlternateText() {
        return alternateText;
    }

    public int getImageId() {
        return imageId;
    }
}
