/*
 * Immutable, serializable record of one exception word: four final fields are set once by the
 * constructor and read back either directly or through plain getters, so a whole item can be
 * written out and restored with Java serialization.
 */
package com.norvotix.rules;

import java.io.Serializable;

/**
 * A word that does not follow its rule, listed on the exceptions page of a rule: its MediaID, the
 * word, its transcription, and the id of its recording (played with RulesActivity.playSound).
 */
public class ExceptionItem implements Serializable {

    /**
     * The fields are public as well as final, so callers may read them directly; each getter
     * returns the same value unchanged.
     */
    public final int id;
    public final String word;
    public final String phonetic;
    public final int sound;

    public ExceptionItem(int id, String word, String phonetic, int sound) {
        this.id = id;
        this.word = word;
        this.phonetic = phonetic;
        this.sound = sound;
    }

    public int getId() {
        return id;
    }

    public String getWord() {
        return word;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public int getSound() {
        return sound;
    }
}
