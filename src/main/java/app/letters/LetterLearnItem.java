/*
 * Holds the data of one letter page as fields that only the constructor sets, with one getter
 * each. Being Serializable lets a page travel in a Bundle or Intent extra.
 */
package app.letters;

import java.io.Serializable;

/**
 * One letter page of RulesActivity (LetterRulesFragment), built by abc.AlphabetRepository from a
 * letter of the alphabet content: id = the letter's MediaID (its recordings "l_" / "r_" + id),
 * letter = upper and lower case ("Aa"), subtitle = vowel or consonant, firstText = the example
 * words, secondText = the letter's note from the content ("" when none).
 */
public class LetterLearnItem implements Serializable {

    public final int id;
    public final String letter;
    public final String subtitle;
    public final String firstText;
    public final String secondText;

    /**
     * Values are stored without checks; a null passed in is returned as null.
     */
    public LetterLearnItem(int id, String letter, String subtitle, String firstText, String secondText) {
        this.id = id;
        this.letter = letter;
        this.subtitle = subtitle;
        this.firstText = firstText;
        this.secondText = secondText;
    }

    public int getId() {
        return id;
    }

    public String getLetter() {
        return letter;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getFirstText() {
        return firstText;
    }

    public String getSecondText() {
        return secondText;
    }
}
