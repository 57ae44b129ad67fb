/*
 * Serializable card state for the find-image game. Identity, texts and picture are fixed at
 * construction and only active changes, so a restored round keeps the cards already ruled out.
 */
package gamedata;

import java.io.Serializable;

/**
 * One answer card of the find-image game: the word, its text (plain and formatted), its
 * transcription, its picture, and whether it can still be chosen (a wrong pick turns it off).
 */
public class GameDataItem implements Serializable {
    public final int wordId;
    public final String text;
    public final String formattedText;
    public final String alternateText;
    public final int imageId;
    /**
     * This is the only mutable field. setActive(false) after a wrong pick keeps the card from
     * being chosen again, and the flag is serialized with the rest.
     */
    public boolean active;

    public GameDataItem(int wordId, String text, String formattedText, String alternateText, int imageId, boolean active) {
        this.wordId = wordId;
        this.text = text;
        this.formattedText = formattedText;
        this.alternateText = alternateText;
        this.imageId = imageId;
        this.active = active;
    }

    public int getWordId() {
        return wordId;
    }

    public String getText() {
        return text;
    }

    public String getFormattedText() {
        return formattedText;
    }

    public String getAlternateText() {
        return alternateText;
    }

    public int getImageId() {
        return imageId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
