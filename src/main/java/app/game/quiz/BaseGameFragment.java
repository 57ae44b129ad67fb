/*
 * Base fragment for quiz games that keeps the session's word list, picks the shown item and
 * records each round's result with the host activity. onViewCreated reads the "ListWords"
 * argument, builds the GameListBuilder and then calls selectNextItem, which needs that builder to
 * turn the first eligible word into currentItem and to set gameType. The translation queries
 * choose between word and phrase tables by gameType. setAnswerResult marks currentItem done in
 * this fragment's list and in the host's list. Many public methods are aliases that forward to
 * setAnswerResult, tryUseHint, onEndGame, handleBackPressed or showAnswerHint.
 */
package app.game.quiz;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;

import java.util.ArrayList;

import app.dashboard4.GameListBuilder;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import androidx.core.content.ContextCompat;
import database.DatabaseProvider3;
import database.PhrasesDatabase;
import database.SqlDatabase;
import game.GameFragment;
import models.GameWord;
import model.NameParts;
import models.WordListParcel;

public abstract class BaseGameFragment extends GameFragment {
    /**
     * Filled from the "ListWords" parcel in onViewCreated; completion flags on its entries are set
     * by markWordDone.
     */
    public ArrayList<GameWord> gameWords = new ArrayList<>();
    /**
     * Rebuilt on each selectNextItem call; only its first entry becomes currentItem.
     */
    public ArrayList<GameWord> selectedItems = new ArrayList<>();
    /**
     * Set once in onViewCreated to the number of words not yet completed.
     */
    public int wrongCount = 0;
    /**
     * Resolved through dataManager from the first selected word; markWordDone compares against its
     * id and type, so it must be set before a result is marked.
     */
    public NameParts currentItem;
    public GameListBuilder dataManager;
    public Typeface typeface;
    /**
     * isAnimating and animPosition guard animateImage: a new slide starts only when none is
     * running and the requested position differs from the last one.
     */
    public boolean isAnimating = false;
    public int animPosition = 0;
    public boolean isTablet;

    /**
     * Slides the view sideways by its measured width and back, 260 ms each way, leftward when
     * isCurrentLevelPaid is true and rightward otherwise. At the turning point the background
     * swaps to the highlight drawable for animPos 1 and to the normal one for any other value. A
     * second call with the same animPos is ignored until the slide ends.
     */
    public void animateImage(final ImageView imView, final int animPos) {
        if (imView != null && !isAnimating && animPosition != animPos) {
            final int normalIcon = ResourceIds.backgroundNormal;
            final int highlightIcon = ResourceIds.backgroundHighlight;

            isAnimating = true;
            TranslateAnimation anim;

            // Example: a measured width of 120 px gives a target X of -120 on a paid level and 120
            // otherwise.
            anim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, AppUtils.isCurrentLevelPaid(getContext()) ? -(imView.getMeasuredWidth()) : imView.getMeasuredWidth(), Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
            anim.setDuration(260);
            anim.setFillAfter(false);
            // One repeat in REVERSE mode makes an out-and-back move, so onAnimationRepeat fires
            // once, at the far offset.
            anim.setRepeatCount(1);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;
                    // Resetting to 0 lets the same position be animated again on the next call.
                    animPosition = 0;

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    // The fragment can be detached before the repeat callback runs, and
                    // getActivity is then null.
                    if (getActivity() != null) {
                        imView.setBackground(ContextCompat.getDrawable(getActivity(), animPos == 1 ? highlightIcon : normalIcon));
                    }
                }
            });
            imView.startAnimation(anim);
            animPosition = animPos;
        }
    }

    public boolean equalsIgnoreCaseChar(char c1, char c2) {
        return Character.toLowerCase(c1) == Character.toLowerCase(c2)
                && Character.toUpperCase(c1) == Character.toUpperCase(c2);
    }

    /**
     * Counts characters that are not identifier-ignorable, which excludes ISO control characters
     * other than whitespace and format characters. Example: "ab" followed by a zero-width joiner
     * and "c" gives 3. The text must be non-null.
     */
    public int countVisibleChars(String text) {
        char[] arrChar = text.toCharArray();
        int realCnt = 0;
        for (char ch : arrChar) {
            if (!Character.isIdentifierIgnorable(ch)) {
                realCnt++;

            }
        }
        return realCnt;
    }

    /**
     * Returns the number of completed words, but one less when every word is completed. Example: 3
     * of 5 done gives 3, all 5 done gives 4, and a null or empty list gives 0.
     */
    public int countCompleted() {
        int correctCount = 0;
        if (gameWords != null && !gameWords.isEmpty()) {
            for (GameWord g : gameWords) {
                if (g.isCompleted()) {
                    correctCount++;
                }
            }

            if (correctCount == gameWords.size()) {
                --correctCount;
            }

        }
        return correctCount;
    }

    /**
     * Iterates a copy of the list; the local count shadows the wrongCount field, which this method
     * leaves unchanged. A null list gives 0.
     */
    public int countPending() {
        int wrongCount = 0;

        if (this.gameWords != null) {
            ArrayList<GameWord> copyList = new ArrayList<>(this.gameWords);

            if (!copyList.isEmpty()) {
                for (GameWord g : copyList) {
                    wrongCount += !g.isCompleted() ? 1 : 0;
                }
            }
        }
        return wrongCount;
    }

    public boolean hasCompletedItem() {
        // Hands-free mode always reports no completed item, whatever the list holds.
        if (handsFree)
            return false;

        if (gameWords != null && !gameWords.isEmpty()) {
            for (GameWord g : gameWords) {
                if (g.isCompleted()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Needs dataManager, so it may only run between onViewCreated and onDestroyView. Copying
     * gameType from the resolved item makes later translation lookups use the shown item's content
     * type.
     */
    public void selectNextItem() {
        if (gameWords != null && !gameWords.isEmpty()) {
            selectedItems.clear();
            boolean showCompleted = handsFree && AppUtils.isNewUserStage(getActivity(), gameType);

            for (GameWord k : gameWords) {
                // Completed words are skipped only in gameMode 10 and only when showCompleted is
                // false; in every other mode every word is kept.
                if (!k.isCompleted() || gameMode != 10 || showCompleted) {
                    selectedItems.add(k); //get the uncompleted

                }
            }


            // Example: in mode 10 with all four words done, nothing is collected, so the first
            // word is shown again.
            if (selectedItems.isEmpty()) { //if there are no more uncompleted, just take first
                selectedItems.add(gameWords.get(0));
            }


            currentItem = dataManager.getItem(selectedItems.get(0).getId(), selectedItems.get(0).getType());
            new StringBuilder().append(currentItem.getId()).append(" ").append(currentItem.getType());


            gameType = currentItem.getType();
        }
    }

    /**
     * Returns the translation in language gameSubtype from the first matching row. Example:
     * gameType 2, gameSubtype 7 and k 15 query Words_7.WordTranslations where WordID = 15 and
     * LanguageID = 7. The literal string "null" comes back when there is no context, no cursor or
     * no row.
     */
    public String getTranslation(int k) {
        String translation = "null";
        Context context = getContext();
        if (context != null) {
            String postfix = gameType == 2 ? ".WordTranslations" : ".PhraseTranslations";
            String tableName = (gameType == 2 ? "Words_" : "Phrases_") + gameSubtype;
            String whereColumn = gameType == 2 ? "WordID" : "PhraseID";
            String sql = "Select LanguageTranslation from " + tableName + postfix + " where " + whereColumn + " = " + k + " and LanguageID = " + gameSubtype;

            SqlDatabase db = gameType == 2 ? DatabaseProvider3.getInstance(getContext()) : PhrasesDatabase.getInstance(getContext());
            // The query names its table through the prefix before the dot, which is the name given
            // to attach, so attach has to run before query.
            db.attach(getContext(), tableName);

            Cursor cursor = db.query(sql);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    translation = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return translation;
    }

    /**
     * Puts the highlight color on the text and restores the default color 1000 ms later. new
     * Handler() binds to the calling thread's looper, so this must be called from a thread that
     * has one, such as the main thread.
     */
    public void flashTextColor(final TextViewCustom tw) {
        final Context context = getContext();
        if (context != null) {
            tw.setTextColor(ContextCompat.getColor(context, ColorRes.colorHighlight));
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tw.setTextColor(ContextCompat.getColor(context, ColorRes.colorDefault));
                }
            }, 1000);

        }
    }

    /**
     * Records the answer with the host, passing the translation looked up for wpId. The host must
     * be a wpActivity or the cast fails. Nothing happens once the activity reference is cleared.
     */
    public void launchPractice(int levelId, int lessonId, int wpId, int fails) {
        if (activityRef != null && activityRef.get() != null) {
            ((wpActivity) activityRef.get()).recordAnswer(gameType, gameIndex, levelId, lessonId, wpId, getTranslation(wpId), fails);
        }
    }

    /**
     * Equal ids are the same at once. Otherwise, each end sign for gameSubtype is stripped from
     * both translations before they are compared ignoring case. Example: "Hello!" and "hello"
     * match when "!" is an end sign. Any exception, or a missing translation, gives false.
     */
    public boolean isSameTranslation(Context context, int wpIdCorrect, int wpIdExample) {
        if (wpIdCorrect == wpIdExample) {
            return true;
        }

        boolean same = false;
        try {
            String postfix = gameType == 2 ? ".WordTranslations" : ".PhraseTranslations";
            String tableName = (gameType == 2 ? "Words_" : "Phrases_") + gameSubtype;
            String whereColumn = gameType == 2 ? "WordID" : "PhraseID";

            // The subquery a gives the correct word's translation, and b gives the rows of the
            // example id; the join pairs them, and only the first pair is read.
            String sql = "Select a.LanguageTranslation, b.LanguageTranslation from (Select LanguageTranslation from " + tableName + postfix + " where " + whereColumn + " = " + wpIdCorrect
                    + ")as a Join " + tableName + postfix + " as b on b." + whereColumn + " = " + wpIdExample;

            SqlDatabase db = gameType == 2 ? DatabaseProvider3.getInstance(context) : PhrasesDatabase.getInstance(context);
            db.attach(context, tableName);

            Cursor cursor = db.query(sql);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    String strWord1 = cursor.getString(0);
                    String strWord2 = cursor.getString(1);
                    if (strWord1 != null && strWord2 != null) {
                        ArrayList<String> endSigns = AppUtils.getEndSigns(context, gameSubtype);

                        if (!endSigns.isEmpty()) {
                            for (String sign : endSigns) {
                                strWord1 = strWord1.replace(sign, "");
                                strWord2 = strWord2.replace(sign, "");
                            }

                        }

                        same = strWord1.equalsIgnoreCase(strWord2);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return same;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() != null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/RobotoMono-Regular.ttf");
            isTablet = AppPreferences.isAnimationsEnabled(getContext());

            if (prefs == null) {
                prefs = AppPreferences.getSettings(getActivity());
            }


            // Content type of the session until selectNextItem takes it from the shown item.
            gameType = language;
            gameTitle = getArguments() != null ? getArguments().getString("TitleGame") : null;

            //Data manager for every case
            dataManager = new GameListBuilder(getContext(), gameMode, gameSubtype, gameLevel, prefs);

            // Without this argument gameWords stays empty and currentItem stays null.
            if (getArguments() != null && getArguments().containsKey("ListWords")) {
                WordListParcel t = getArguments().getParcelable("ListWords");
                if (t != null) {
                    gameWords = t.getWords();
                    // Counted before selectNextItem so that it reflects the list exactly as it was
                    // received.
                    wrongCount = countPending();

                    selectNextItem();
                }
            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, selectNextItem would fail on the null dataManager until onViewCreated runs
        // again.
        typeface = null;
        dataManager = null;
    }

    /** Content type of the shown item: 2 words, 3 phrases. */
    public int gameType;
    public String gameTitle;
    /** True while the round accepts answers; a game closes it once the round is decided. */
    public boolean isClickable = true;
    /** Input mode of the writing games: 1 system keyboard, 0 letter tiles. */
    public int layoutMode;
    /** Last result passed to setAnswerResult: 1 answered, 2 answered with a hint, 0 not answered. */
    public int answerResult = -1;

    /** Records the answer of the round: same as launchPractice(circleId, gameId, wordId, answer). */
    public void saveResult(int circleId, int gameId, int wpId, int answer) {
        launchPractice(circleId, gameId, wpId, answer);
    }

    /**
     * Shows the result of the round: the shown word counts as done in this game and in the
     * session unless the result is 0, and the game turns ready (the no-sound hint goes away).
     */
    public void setAnswerResult(int result) {
        // The result is stored even when it is 0. Marking needs a nonzero result and a shown item;
        // notifyReady runs in every case.
        answerResult = result;
        if (currentItem != null && result != 0) {
            markWordDone(gameWords);
            if (activityRef != null && activityRef.get() != null) {
                // The host's listWordsIds is marked too, so the session knows the word is done in
                // the games that follow.
                markWordDone(activityRef.get().listWordsIds);
            }
        }
        notifyReady(gameIndex);
    }

    /**
     * Marks every entry whose id and type both match currentItem, so duplicates are all marked.
     * The raw list type lets it take the host's list, but every element must be a GameWord or the
     * cast fails.
     */
    public final void markWordDone(ArrayList words) {
        if (words != null) {
            for (Object o : words) {
                GameWord word = (GameWord) o;
                if (word.getId() == currentItem.getId() && word.getType() == currentItem.getType()) {
                    word.setCompleted(true);
                }
            }
        }
    }

    /**
     * setProgress, setAnswerState and selectAnswerIndex all forward to setAnswerResult unchanged.
     */
    public void setProgress(int result) {
        setAnswerResult(result);
    }

    public void setAnswerState(int result) {
        setAnswerResult(result);
    }

    public void selectAnswerIndex(int result) {
        setAnswerResult(result);
    }

    /** Spends one hint for the game type; with none left the purchase offer opens instead. */
    public boolean tryUseHint(int type) {
        // Returns lowerVolume's result; isAvailable, canUseHint, hasCharacter and canAnswerIndex
        // forward here unchanged.
        return lowerVolume(type);
    }

    public boolean isAvailable(int type) {
        return tryUseHint(type);
    }

    public boolean canUseHint(int type) {
        return tryUseHint(type);
    }

    public boolean hasCharacter(int type) {
        return tryUseHint(type);
    }

    public boolean canAnswerIndex(int type) {
        return tryUseHint(type);
    }

    /** Ends the game after the delay (the answer's sound), then the next game opens. */
    public void scheduleNextGame(long delay) {
        // scheduleNext, scheduleEndGame, showRewardAnimation and both finishGame overloads reach
        // onEndGame or handleBackPressed in the same way.
        onEndGame(delay);
    }

    public void scheduleNext(long delay) {
        onEndGame(delay);
    }

    public void scheduleEndGame(long delay) {
        onEndGame(delay);
    }

    public void showRewardAnimation(long delay) {
        onEndGame(delay);
    }

    public void finishGame(long delay) {
        onEndGame(delay);
    }

    /** Back key in a game: the host decides (leave dialog when something was earned, else exit). */
    public void handleBackPressed() {
        // reportResult runs only while the host activity is still referenced.
        if (activityRef != null && activityRef.get() != null) {
            reportResult();
        }
    }

    public void goBackFromKey() {
        handleBackPressed();
    }

    public void onBackKey() {
        handleBackPressed();
    }

    public void finishGame() {
        handleBackPressed();
    }

    public void leaveGame() {
        handleBackPressed();
    }

    /** The hint button uses the game background drawable. */
    public int getHintIcon(int index) {
        // Forwards index to getBackgroundResId unchanged.
        return getBackgroundResId(index);
    }

    /**
     * Points the tutorial hand at the correct answer the first times a game is shown (the word view
     * is where the player looks), skipped in hands-free mode and in the placement test.
     */
    public void showAnswerHint(View target, View word, boolean show) {
        // Needs a non-null target, tracker and activity; the call asks for a 600 ms delay before
        // the hand shows.
        if (show && target != null && tracker != null && getActivity() != null && !handsFree && gameMode != 11) {
            // Scene = the game, level = the course; TutorialHand stops after its show limit.
            tracker.show(getActivity(), new app.hand.HighlightOptions(gameId, gameType, target, null, true, null, -1, -1), 600);
        }
    }

    /**
     * highlightLayout, highlightAnswer, highlightItem and revealTile forward to showAnswerHint;
     * highlightAnswer drops its index.
     */
    public void highlightLayout(View target, View word, boolean show) {
        showAnswerHint(target, word, show);
    }

    /** Answer buttons take their state drawable like the other game layouts. */
    public void setButtonBackground(android.widget.LinearLayout button, int drawableId) {
        // Forwards to setLayoutBackground with the same drawable id.
        setLayoutBackground(button, drawableId);
    }

    public void highlightAnswer(View target, View word, int index, boolean show) {
        showAnswerHint(target, word, show);
    }

    public void highlightItem(View target, View word, boolean show) {
        showAnswerHint(target, word, show);
    }

    public void revealTile(View target, View word, boolean show) {
        showAnswerHint(target, word, show);
    }
}
