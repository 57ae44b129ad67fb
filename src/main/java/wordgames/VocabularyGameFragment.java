/*
 * Walks wordIndex through gameWords. showWord fills the prompt and the translation for the current
 * word and plays it. showNext records that word with result 1, marks it completed and advances,
 * ending the game after the last one. Both the next button and, in hands-free mode, a delayed post
 * after playback drive showNext. isClickable gates showNext, so nothing advances once the game has
 * ended or an exit was asked.
 */
package wordgames;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import models.GameWord;

/**
 * Vocabulary (201 words, 301 phrases): the words of the round are shown one by one with their
 * translation and played; "next" moves on and the game ends after the last word. In hands-free
 * mode the words follow each other after their sound.
 */
public class VocabularyGameFragment extends ChoiceRoundFragment {
    public int wordIndex = 0;
    public TextView translationView;
    public Button nextButton;

    @Override
    public int getMode() {
        return MODE_WORD_TO_TRANSLATION;
    }

    @Override
    public void buildRound() {
        translationView = new TextView(getContext());
        translationView.setTextSize(20);
        translationView.setTag("vocabulary_translation");
        optionsLayout.addView(translationView);
        nextButton = new Button(getContext());
        nextButton.setText(android.R.string.ok);
        nextButton.setTag("vocabulary_next");
        nextButton.setOnClickListener(v -> showNext());
        optionsLayout.addView(nextButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        showWord();
    }

    public final void showWord() {
        // Does nothing past the end of the list, and it also stops when the item can't be loaded
        // below.
        if (gameWords == null || wordIndex >= gameWords.size()) return;
        GameWord word = gameWords.get(wordIndex);
        currentItem = dataManager.getItem(word.getId(), word.getType());
        if (currentItem == null) return;
        gameType = currentItem.getType();
        promptView.setText(currentItem.getWord());
        String translation = textOf(getContext(), gameType, gameLevel, currentItem.getId());
        translationView.setText(translation != null ? translation : "");
        // The value playWord returns is used as the wait before the hands-free step, so the next
        // word follows this one's sound.
        long delay = playWord(0);
        if (handsFree && nextButton != null) {
            nextButton.postDelayed(this::showNext, delay);
        }
    }

    public void showNext() {
        if (!isClickable || currentItem == null) return;
        saveResult(circleGameId, gameId, currentItem.getId(), 1);
        gameWords.get(wordIndex).setCompleted(true);
        wordIndex++;
        if (wordIndex < gameWords.size()) {
            showWord();
        } else {
            isClickable = false;
            notifyReady(gameIndex);
            scheduleNextGame(300);
        }
    }

    /** Hands-free review asks the screen to stop: the session closes. */
    public void onExitRequested() {
        // Clearing isClickable first makes a hands-free showNext that is still posted return
        // without recording anything.
        isClickable = false;
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().finishWithTransition();
        }
    }
}
