/*
 * Holds one tile as a letter and an int type, both mutable. The getName and getLevel pair gives
 * the share card the same two values under other names, so a tile can be shown as a badge without
 * copying.
 */
package app.model;

import java.io.Serializable;

/**
 * One tile of the daily word challenge: a letter and its state. On the board the type is 0 for a
 * tile not yet scored, 1 the letter is in the word at this place, 2 the letter is in the word
 * elsewhere, 3 the letter is not in the word. Keyboard keys use the same types (the best one seen
 * for the letter) and -1 for the backspace key. The share card reads the same tiles as badges:
 * getName is the letter and getLevel the type.
 */
public class ChallengeItem implements Serializable {

    public String letter;
    public int type;

    public ChallengeItem(String letter, int type) {
        // A null letter is stored as "", so getLetter and getName never return null.
        this.letter = letter != null ? letter : "";
        this.type = type;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        // The same null rule applies when the letter is changed later.
        this.letter = letter != null ? letter : "";
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        // Any int is accepted; the type is not checked against the values the board uses.
        this.type = type;
    }

    /** The badge text of the share card: the letter. */
    public String getName() {
        return letter;
    }

    /** The badge colour of the share card: the tile type. */
    public int getLevel() {
        return type;
    }
}
