/*
 * Holds an accent marker as four final fields, set once by the constructor. It is Serializable, so
 * it can travel inside a RulesLearnObject.
 */
package app.model;

import java.io.Serializable;

/**
 * The accent marker drawn over the rule text of a rules page: the text, the accent ("s" stressed,
 * "u" unstressed), where it starts in the text (-1: no marker) and how many characters it covers.
 */
public class RuleInfo implements Serializable {

    public final String text;
    public final String accent;
    public final int start;
    public final int length;

    public RuleInfo(String text, String accent, int start, int length) {
        this.text = text;
        this.accent = accent;
        this.start = start;
        // Nothing is checked: start plus length may run past the text, and a null text or accent
        // is kept as null.
        this.length = length;
    }

    public String getText() {
        return text;
    }

    public String getAccent() {
        return accent;
    }

    public int getStart() {
        return start;
    }

    public int getLength() {
        return length;
    }
}
