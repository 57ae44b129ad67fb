/*
 * Builds and judges the answer slots of a listen-and-pick round. prepare must run first: it fills
 * answerIds with the shown item's id plus wrong ids from QuestionBuilder, shuffles them and gives
 * every slot state 0. canAnswer and isRoundFinished then read a states list passed in by the
 * caller, and findCorrectIndex finds the shown item's slot after the shuffle.
 */
package games.translatelisten;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;

import model.NameParts;
import questions.QuestionBuilder;
import words.WrongWord;

import com.norvotix.utils.AppUtils;

/**
 * Answers of a listen-and-pick round (305): three slots, the shown phrase and two others of the
 * course, in random order, each with a state (0 unanswered, 1 right, 2 wrong). The round is open
 * until a slot holds 1, or until every wrong slot is used up.
 */
public class TranslateListenHelper {
    public static final int SLOTS = 3;
    public final Activity activity;
    public ArrayList<Integer> answerIds = new ArrayList<>();
    public ArrayList<Integer> answerStates = new ArrayList<>();

    public TranslateListenHelper(Activity activity) {
        this.activity = activity;
    }

    public void prepare(NameParts item, int gameMode) {
        // Fresh lists are created rather than clearing the old ones, so lists handed out earlier
        // by the getters keep their old contents.
        answerIds = new ArrayList<>();
        answerStates = new ArrayList<>();
        // With no item or no activity both lists stay empty, so canAnswer and isRoundFinished both
        // return false for them.
        if (item == null || activity == null) return;
        answerIds.add(item.getItemId());
        // Asks for SLOTS - 1 = 2 wrong ids. If fewer come back, the round simply has fewer than
        // three slots.
        ArrayList<WrongWord> wrong = new QuestionBuilder(activity, item.getType(), AppUtils.getSavedLanguageId(activity), AppUtils.getLanguageId(activity))
                .selectWrongWords(305, item.getTopicId(), item.getSubtopicId(), gameMode, 0, item.getItemId(), 0, 0, SLOTS - 1);
        for (WrongWord w : wrong) {
            answerIds.add(w.getWordId());
        }
        // The shuffle happens before states are added. All states start at 0, so their order needs
        // no matching.
        Collections.shuffle(answerIds);
        for (int i = 0; i < answerIds.size(); i++) {
            answerStates.add(0);
        }
    }

    public ArrayList getAnswerIds() {
        return answerIds;
    }

    public ArrayList getAnswerStates() {
        return answerStates;
    }

    /** Taps count while no slot is right and some slot is still unanswered. */
    public boolean canAnswer(ArrayList states) {
        return states != null && !states.contains(1) && states.contains(0);
    }

    public boolean isRoundFinished(ArrayList states) {
        // Empty states never count as finished. Example: [2, 0, 2] is still open, while [2, 1, 0]
        // (a right answer) and [2, 2, 2] (every slot used) are finished.
        return states != null && !states.isEmpty() && !canAnswer(states);
    }

    public int findCorrectIndex(NameParts item, ArrayList ids) {
        if (item == null || ids == null) return -1;
        for (int i = 0; i < ids.size(); i++) {
            // Elements are read as Number because the list is raw. The result is -1 when the id is
            // absent, for example after prepare returned early.
            if (((Number) ids.get(i)).intValue() == item.getItemId()) return i;
        }
        return -1;
    }
}
