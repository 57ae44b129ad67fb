/*
 * Holds the data of one rules page as a mutable Serializable. Only the two ids come through the
 * constructor; the texts and the two stress objects are set afterwards through setters.
 */
package app.model;

import java.io.Serializable;

/**
 * One "learn the words of a rule" page of RulesActivity (LearnWordsRulesFragment), built by
 * abc.AlphabetRepository from an example row of a rule in the alphabet content:
 * position = the example's MediaID (its recording "r_" + id, and the Media row RuleParser reads);
 * learnedCount = the rule's MediaID, whose recording the repeat button plays again;
 * mainText = the rule's explanation (html), hint = the rule's title, secondaryText / expectedWord
 * = the example word (what the learner is asked to say), phonetic = its transcription, example =
 * an example sentence ("" when none), wordInfo / ruleInfo = the stress of the word.
 * It is also the rules data AbstractActivity.showRules hands to the report screen.
 */
public class RulesLearnObject implements Serializable {

    /**
     * Despite the names, position and learnedCount hold the two MediaIDs described above.
     */
    public int position;
    public int learnedCount;
    /**
     * The text fields start as "", so a page missing a setter shows empty text rather than null.
     */
    public String mainText = "";
    public String secondaryText = "";
    public String hint = "";
    public String phonetic = "";
    public String example = "";
    public String expectedWord = "";
    /**
     * ruleInfo and wordInfo start as null and stay null until set, so readers must check them.
     */
    public RuleInfo ruleInfo;
    public StressInfo wordInfo;

    public RulesLearnObject(int position, int learnedCount) {
        this.position = position;
        this.learnedCount = learnedCount;
    }

    public int getPosition() {
        return position;
    }

    public int getLearnedCount() {
        return learnedCount;
    }

    public String getMainText() {
        return mainText;
    }

    public void setMainText(String mainText) {
        // setMainText, setSecondaryText and setHint store null as given, unlike the three setters
        // below, which turn null into "".
        this.mainText = mainText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public void setPhonetic(String phonetic) {
        this.phonetic = phonetic != null ? phonetic : "";
    }

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example != null ? example : "";
    }

    public String getExpectedWord() {
        return expectedWord;
    }

    public void setExpectedWord(String expectedWord) {
        this.expectedWord = expectedWord != null ? expectedWord : "";
    }

    public RuleInfo getRuleInfo() {
        return ruleInfo;
    }

    public void setRuleInfo(RuleInfo ruleInfo) {
        this.ruleInfo = ruleInfo;
    }

    public StressInfo getWordInfo() {
        return wordInfo;
    }

    public void setWordInfo(StressInfo wordInfo) {
        this.wordInfo = wordInfo;
    }
}
