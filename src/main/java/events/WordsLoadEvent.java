/*
 * Immutable holder for the two lists a words load produced. The lists are raw ArrayLists, so
 * readers cast elements themselves with no compile-time check.
 */
package events;

import java.util.ArrayList;

/**
 * Handed to a words loader's callback once loading finished: the words of the lesson and the
 * phrase data built from them.
 */
public class WordsLoadEvent {
    public final ArrayList allWords;
    public final ArrayList phraseData;

    public WordsLoadEvent(ArrayList allWords, ArrayList phraseData) {
        this.allWords = allWords;
        this.phraseData = phraseData;
    }

    public ArrayList getAllWords() {
        return allWords;
    }

    public ArrayList getPhraseData() {
        return phraseData;
    }
}
