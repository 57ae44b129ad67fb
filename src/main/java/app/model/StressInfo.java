/*
 * Holds a word's stress as four final fields. It is Serializable so it can travel inside a
 * RulesLearnObject.
 */
package app.model;

import java.io.Serializable;

/**
 * The stress of a rule's example word as the rules page draws it: the word, the stress type
 * (1 primary, 2 secondary, -1 none) and the stressed range [start, end) of the word.
 */
public class StressInfo implements Serializable {

    public final String text;
    public final int type;
    public final int start;
    public final int end;

    public StressInfo(String text, int type, int start, int end) {
        this.text = text;
        this.type = type;
        this.start = start;
        // Nothing is checked. For text "water", type 1, start 0 and end 2, the stressed part is
        // "wa".
        this.end = end;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
