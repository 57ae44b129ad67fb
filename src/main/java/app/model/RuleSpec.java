/*
 * Holds a rule's word, its letter range and two flags for whether the rule is about the beginning
 * or the end of the word. The range is kept as a two-element array, not as separate fields.
 */
package app.model;

/**
 * Where a spelling rule applies in a word (RuleParser's result): the word, the range [start, end)
 * of the letters the rule is about, and whether the rule is about the beginning or the end of the
 * word (the rules page then draws a BeginRule or EndRule marker under that range).
 */
public class RuleSpec {

    public final String text;
    public final int[] range;
    public final boolean beginRule;
    public final boolean endRule;

    public RuleSpec(String text, int start, int end, boolean beginRule, boolean endRule) {
        this.text = text;
        // The bounds are packed as {start, end}: start 2 and end 5 cover the letters at 2, 3 and
        // 4. getRange returns this array itself, so a caller writing into it changes this object.
        this.range = new int[]{start, end};
        this.beginRule = beginRule;
        this.endRule = endRule;
    }

    public String getText() {
        return text;
    }

    public int[] getRange() {
        return range;
    }

    public boolean isBeginRule() {
        return beginRule;
    }

    public boolean isEndRule() {
        return endRule;
    }
}
