/*
 * Strips the ^ and $ markers from the trimmed rule, then finds the remaining letters in the word
 * regardless of case. It packs the word, the match range and both marker flags into a RuleSpec.
 */
package app.parser;

import app.model.RuleSpec;

/**
 * Reads where a spelling rule applies in an example word. The rule text (InfoS2 of the example's
 * Media row) names the letters the rule is about: "^sch" = at the beginning of the word, "ß$" = at
 * the end, plain "ie" = anywhere (neither marker). The match ignores case; letters not found give
 * the empty range [0, 0] and no marker.
 */
public class RuleParser {

    public RuleSpec parse(String rule, String text) {
        String word = text != null ? text : "";
        String letters = rule != null ? rule.trim() : "";
        boolean begin = letters.startsWith("^");
        boolean end = letters.endsWith("$") && letters.length() > (begin ? 1 : 0);
        if (begin) letters = letters.substring(1);
        if (end) letters = letters.substring(0, letters.length() - 1);

        String lowerWord = word.toLowerCase();
        String lowerLetters = letters.toLowerCase();
        // With only an end marker the last occurrence is used: rule "e$" on "Biene" gives start 4
        // instead of 1, so stop 5 equals the length and the end marker holds. Empty letters, as
        // left by the rule "$", never match.
        int start = lowerLetters.isEmpty() ? -1 : (end && !begin ? lowerWord.lastIndexOf(lowerLetters) : lowerWord.indexOf(lowerLetters));
        if (start < 0) {
            return new RuleSpec(word, 0, 0, false, false);
        }
        int stop = start + lowerLetters.length();
        // A marker is drawn only where the letters really are at that end of the word.
        return new RuleSpec(word, start, stop, begin && start == 0, end && stop == word.length());
    }
}
