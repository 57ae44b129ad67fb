/*
 * Runs one two-option question in a word or phrase practice. The current item's correct text and
 * the first entry of a generated wrong-word list are placed on two buttons, and randomIndex picks
 * which side holds the correct one. onViewCreated builds or restores wrongWords, answerGame and
 * randomIndex, then bindViews fills the views and wires the touch handlers. A correct pick, the
 * reveal controller or a retry event each mark the correct side, block further input through
 * isClickable, and call updateProgress, which reports answerGame and schedules the end of the game
 * after a sound-derived delay. A wrong pick only sets answerGame to 0 and leaves the question
 * open.
 */
package app.wordgame;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;
import app.integrity.PlacementTest;
import app.integrity.ValueHolder;

import app.game.quiz.BaseGameFragment;
import com.norvotix.R;

import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.linearLayout.imageView.ImageViewer;
import com.norvotix.widgets.textview.TextViewCustom;
import com.google.firebase.perf.metrics.Trace;

import words.WrongWord;
import words.WrongWordList;

import java.util.ArrayList;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import questions.QuestionBuilder;

public class ChooseWordGameFragment extends BaseGameFragment {

    /**
     * Distractor entries for this question; only index 0 is shown, and the list is saved and
     * restored across recreation so the same wrong option reappears.
     */
    public ArrayList<WrongWord> wrongWords;
    /**
     * answerGame starts at 1, becomes 0 after any wrong pick or retry event, and becomes 2 when
     * the answer is revealed through the controller without an earlier wrong pick. randomIndex is
     * 0 when the correct text sits on the first button and 1 when it sits on the second.
     */
    public int answerGame = 1, randomIndex;
    public TextViewCustom firstText, secondText;
    public LinearLayout firstLayout, secondLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wordpractice_chose_word_fragment, container, false);

        // Paid courses flip the whole layout right-to-left, which also swaps where the first and
        // second buttons appear on screen.
        if (AppUtils.isPaidCourse(getActivity(), AppUtils.getSavedLanguageId(getActivity()))) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // gameType 2 is tracked as the words screen; every other type is reported as the phrases
        // screen.
        new AnalyticsTracker().trackScreen(getActivity(), gameType == 2 ? "words_choose_word_game" : "phrases_choose_phrase_game");

        if (getView() != null) {
            // The root view has to be focusable and focused for its key listener to receive the
            // back key.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();

            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key release is handled, so one back press calls goBackFromKey once;
                    // returning true consumes it.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            goBackFromKey();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ValueHolder value) {
        // Only a ValueHolder carrying 1 triggers a retry; other values are ignored.
        if (value != null) {
            if (value.getValue() == 1) {
                onRetryEvent();
            }
        }
    }

    /**
     * Reveals the correct answer as a failed attempt: the correct side is marked, answerGame is
     * forced to 0 and progress is reported. The isClickable guard makes this do nothing once the
     * question is already answered.
     */
    private void onRetryEvent() {
        if (isClickable) {
            isClickable = false;
            updateQuestionText(AppUtils.isSimilarLanguage(getContext()), firstLayout, secondLayout);
            answerGame = 0;
            selectAnswerIndex(answerGame);
            ((wpActivity) activityRef.get()).restartSound(1);
            updateProgress();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The list is wrapped in WrongWordList so it can be stored as one Serializable; the three
        // keys here must match those read back in onViewCreated.
        savedInstanceState.putSerializable("listWrongWords", new WrongWordList(wrongWords));
        savedInstanceState.putInt("AnswerGame", answerGame);
        savedInstanceState.putInt("indexRandom", randomIndex);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The performance trace spans the whole setup, including question building, and is stopped
        // at the end whether or not a context was available.
        Trace chooseWP_wordsGamesFragment = tracing.PerformanceTracer.startTrace("ChooseWP_WordsGamesFragment");

        super.onViewCreated(view, savedInstanceState);

        if (getContext() != null) {
            // On recreation the saved question is reused instead of building a new one, so the
            // distractor, the side of the correct answer and a recorded wrong pick stay the same.
            // If the saved wrapper is missing, wrongWords keeps whatever value the field already
            // holds.
            if (savedInstanceState != null) {
                WrongWordList wordWrapper = (WrongWordList) savedInstanceState.getSerializable("listWrongWords");
                if (wordWrapper != null) {
                    wrongWords = wordWrapper.getWords();
                }

                answerGame = savedInstanceState.getInt("AnswerGame");
                randomIndex = savedInstanceState.getInt("indexRandom");
            } else {
                // gameMode 11 draws one random item from the placement test and builds distractors
                // from it. randomIndex is not set in this branch, so it keeps its initial 0 and
                // the correct text goes on the first button.
                if (gameMode == 11) {
                    QuestionBuilder wrongWordSelector = new QuestionBuilder(getContext(), gameType, gameLevel, gameSubtype);
                    ArrayList initialRandomItems = PlacementTest.getInstance(getContext()).selectRandomItems(gameType, 1, -1);
                    wrongWords = wrongWordSelector.buildFromItems(initialRandomItems);
                } else {
                    QuestionBuilder wrongWordSelector = new QuestionBuilder(getContext(), gameType, gameLevel, gameSubtype);
                    wrongWords = wrongWordSelector.buildQuestions(gameId, topicId, subtopicId, gameMode, gameLevel, currentItem.getLevel(), currentItem.getTopicIndex(), currentItem.getSubtype(), 1);
                    // nextInt(2) yields 0 or 1, which chooses the side of the correct answer.
                    randomIndex = new Random().nextInt(2);
                }
            }

            bindViews(view);
        }

        chooseWP_wordsGamesFragment.stop();
    }

    private void bindViews(View view) {
        // Without a context or a current item nothing is bound, and the button fields stay null.
        if (getContext() == null || currentItem == null) {
            return;
        }

        // When the language counts as similar, the title word is left empty and the highlighted
        // translation in parentheses is left out of the options.
        final boolean similar = AppUtils.isSimilarLanguage(getContext());

        ImageViewer iv = view.findViewById(R.id.imageCenter);
        TextViewCustom tvWord = view.findViewById(R.id.tvAlphabetTitle);
        firstText = view.findViewById(R.id.tvBtnTitle1);
        secondText = view.findViewById(R.id.tvBtnTitle2);
        ImageView controller = view.findViewById(R.id.controller);
        controller.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), getBackgroundResId(0)));

        // Items of type 1 pass 500 as the last argument and others pass 0; the first argument is
        // false only in gameMode 10.
        iv.showImage(gameMode != 10, gameType, gameId, currentItem.getIndex(), currentItem.getType() == 1 ? 500 : 0);
        tvWord.setText(similar ? "" : AppUtils.getFullText(currentItem));

        firstLayout = view.findViewById(R.id.btn1Layout);
        secondLayout = view.findViewById(R.id.btn2Layout);

        // Default background for both buttons, replaced below only for the side a saved wrong pick
        // landed on.
        int rBg = R.drawable.background_wordpractice;
        // Both branches fill the same content, mirrored: the correct text goes on the button
        // picked by randomIndex and the distractor on the other. In mode 1 with question text,
        // each option shows its text followed by a highlighted translation in parentheses, unless
        // the language is similar or gameType is 3.
        if (randomIndex == 0) {
            if (prefs.getMode() == 1 && currentItem.getQuestionText() != null) {
                firstText.setText(AppUtils.fromHtml(cleanText(currentItem.getQuestionText())
                        + (!similar && gameType != 3 ?
                        "<font color=" + AppUtils.getHighlightColor(getContext()) + ">  (" + cleanText(AppUtils.formatFullText(currentItem)) + ") </font>" : "")
                ));

                secondText.setText(AppUtils.fromHtml(cleanText(wrongWords.get(0).getWord())
                        + (!similar && gameType != 3 ?
                        "<font color=" + AppUtils.getHighlightColor(getContext()) + ">  (" + cleanText(AppUtils.getTranslation2(getContext(), gameType, wrongWords.get(0).getId())) + ") </font>" :
                        "")
                ));
            } else {
                firstText.setText(cleanText(AppUtils.formatFullText(currentItem)));
                if (wrongWords != null && wrongWords.size() > 0) {
                    secondText.setText(cleanText(AppUtils.getTranslation2(getContext(), gameType, wrongWords.get(0).getId())));
                }
            }

            // The tag marks the correct button so it can be found by tag, for example from tests.
            firstText.setTag("test_correct_choose");
        } else {
            if (prefs.getMode() == 1 && currentItem.getQuestionText() != null) {
                firstText.setText(AppUtils.fromHtml(cleanText(wrongWords.get(0).getWord())
                        + (!similar && gameType != 3 ?
                        "<font color=" + AppUtils.getHighlightColor(getContext()) + ">  (" + cleanText(AppUtils.getTranslation2(getContext(), gameType, wrongWords.get(0).getId())) + ") </font>" : "")
                ));

                secondText.setText(AppUtils.fromHtml(cleanText(currentItem.getQuestionText())
                        + (!similar && gameType != 3 ?
                        "<font color=" + AppUtils.getHighlightColor(getContext()) + ">  (" + cleanText(AppUtils.formatFullText(currentItem)) + ") </font>" : ""
                )));
            } else {
                if (wrongWords != null && wrongWords.size() > 0) {
                    firstText.setText(cleanText(AppUtils.getTranslation2(getContext(), gameType, wrongWords.get(0).getId())));
                }

                secondText.setText(cleanText(AppUtils.formatFullText(currentItem)));
            }
            secondText.setTag("test_correct_choose");
        }

        // After restoring a state with answerGame 0, the wrong button is shown as selected. With
        // randomIndex 1 the correct answer is on the second button, so the first button gets the
        // selected background.
        firstLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), answerGame == 0 && randomIndex == 1 ? R.drawable.background_wordpractice_selected : rBg));
        secondLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(getContext(), answerGame == 0 && randomIndex == 0 ? R.drawable.background_wordpractice_selected : rBg));

        // Each button's handler is told whether it is the correct side; exactly one of the two
        // receives true.
        setupOptionClick(firstLayout, firstText, randomIndex == 0);
        setupOptionClick(secondLayout, secondText, randomIndex == 1);

        // Passed to canAnswerIndex as its only argument: 208 for gameType 2 and 302 for every
        // other type.
        int width = 0;
        if (gameType == 2) {
            width = 208;
        } else {
            width = 302;
        }

        int finalWidth1 = width;
        // In gameMode 11 the reveal controller is hidden and no highlight is applied, so choosing
        // a button is the only way forward.
        if (gameMode == 11) {
            controller.setVisibility(View.GONE);
        } else {
            AlphaTouchListener controllerHandler = new AlphaTouchListener(controller, true);
            controllerHandler.setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View v) {
                    // The controller reveals the answer only while the question is still open and
                    // canAnswerIndex allows it. After that, selectAnswerIndex(2) is called whether
                    // or not answerGame was kept at 0.
                    if (isClickable) {
                        if (canAnswerIndex(finalWidth1)) {
                            isClickable = false;
                            updateQuestionText(similar, firstLayout, secondLayout);
                            // a previous wrong pick keeps its 0
                            answerGame = answerGame != 0 ? 2 : answerGame;
                            selectAnswerIndex(2);
                            ((wpActivity) activityRef.get()).restartSound(1);
                            updateProgress();
                        }
                    }

                    return false;
                }
            });
        }

        if (gameMode != 11) {
            // Highlights the button holding the correct answer together with the title view.
            highlightLayout(randomIndex == 0 ? firstLayout : secondLayout, tvWord, true);
        }
    }

    /**
     * Reports the result through launchPractice with the current answerGame, then schedules the
     * move to the end of the game.
     */
    private void updateProgress() {
        launchPractice(circleGameId, gameId, currentItem.getLevel(), answerGame);
        applySessionSound();
    }

    private void applySessionSound() {
        // The timed session's duration is the base delay. computeSoundDuration adjusts it using
        // the item's word and answerGame before scheduleEndGame uses it.
        long sessionMoveDuration = ((wpActivity) activityRef.get()).startTimedSession(gameType, currentItem.getItemId(), false, 500L).getDuration();
        sessionMoveDuration = AppUtils.computeSoundDuration(getContext(), sessionMoveDuration, currentItem.getWord(), answerGame);
        scheduleEndGame(sessionMoveDuration);
    }

    // ===== Click handler =====
    public final void setupOptionClick(final LinearLayout layout, final TextViewCustom textView, final boolean isFirstSide) {
        // The touch filter reacts only while isClickable is true. A correct tap ends the question,
        // while a wrong tap leaves isClickable set so the player can still tap the correct side.
        AlphaTouchListener optionHandler = new AlphaTouchListener(layout, true);
        optionHandler.setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                // isFirstSide is true only for the side chosen by randomIndex, which holds the
                // correct word.
                boolean isCorrectOption = isFirstSide;

                if (isClickable) {
                    // Both operands are isFirstSide, so correctness depends only on which button
                    // this handler was attached to.
                    boolean correct = isCorrectOption || isFirstSide;

                    if (correct) {
                        ((wpActivity) activityRef.get()).restartSound(1);
                        setLayoutBackground(layout, R.drawable.background_wordpractice_correct);
                        isClickable = false;

                        // The correct button's text is rewritten without cleanText, so the full
                        // form, including any trimmed edge characters, is shown once answered.
                        if (prefs.getMode() == 1 && currentItem.getQuestionText() != null) {
                            textView.setText(AppUtils.fromHtml(currentItem.getQuestionText()
                                    + (!AppUtils.isSimilarLanguage(getContext()) && gameType != 3 ?
                                    "<font color=" + AppUtils.getHighlightColor(getContext()) + ">  (" + AppUtils.formatFullText(currentItem) + ") </font>" : ""
                            )));
                        } else {
                            textView.setText(AppUtils.formatFullText(currentItem));
                        }
                        // answerGame is not changed here, so a correct pick that follows an
                        // earlier wrong one is still reported as 0.
                        selectAnswerIndex(1);
                        updateProgress();
                    } else {
                        ((wpActivity) activityRef.get()).restartSound(0);
                        // A wrong tap plays sound 0, records the failure and marks only this
                        // button as selected.
                        answerGame = 0;
                        setLayoutBackground(layout, R.drawable.background_wordpractice_selected);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Applies trimEdgeSyllables with this fragment's context, game type, mode, level and subtype.
     */
    public final String cleanText(String value) {
        return trimEdgeSyllables(getContext(), gameType, prefs.getMode(), gameLevel, gameSubtype, value);
    }

    /**
     * Marks the correct answer with its untrimmed text and the correct background, then closes the
     * question. Callers pass the first and second layouts; the first is used when randomIndex is
     * 0.
     */
    public final void updateQuestionText(boolean similar, LinearLayout selectedLayout, LinearLayout layout) {
        if (randomIndex == 0) {
            if (prefs.getMode() == 1 && currentItem.getQuestionText() != null) {
                firstText.setText(AppUtils.fromHtml(currentItem.getQuestionText()
                        + (!similar && gameType != 3 ?
                        "<font color=" + AppUtils.getHighlightColor(getContext()) + ">  (" + AppUtils.formatFullText(currentItem) + ") </font>" : ""
                )));
            } else {
                firstText.setText(AppUtils.formatFullText(currentItem));
            }
        } else {
            if (prefs.getMode() == 1 && currentItem.getQuestionText() != null) {
                secondText.setText(AppUtils.fromHtml(currentItem.getQuestionText()
                        + (!similar && gameType != 3 ?
                        "<font color=" + AppUtils.getHighlightColor(getContext()) + ">  (" + AppUtils.formatFullText(currentItem) + ") </font>" : ""
                )));
            } else {
                secondText.setText(AppUtils.formatFullText(currentItem));
            }
            // With the correct answer on the second button, the second layout replaces the first
            // as the one to colour.
            selectedLayout = layout;
        }
        setLayoutBackground(selectedLayout, R.drawable.background_wordpractice_correct);
        isClickable = false;
    }

    /**
     * Strips at most one leading and one trailing character when that character is among the end
     * signs for the group. Null input returns an empty string, and category 2 or strings shorter
     * than two characters are returned unchanged.
     */
    public final String trimEdgeSyllables(Context context, int category, int mode, int groupId, int subtypeId, String value) {
        if (value != null) {
            // Outside mode 1 the end signs are looked up by subtypeId instead of groupId.
            if (mode != 1) {
                groupId = subtypeId;
            }
            if (category != 2 && value.length() >= 2) {
                ArrayList<String> endSign = AppUtils.getEndSigns(context, groupId);
                if (endSign.size() > 0) {
                    // The two checks run in sequence on the updated value: if "." is an end sign,
                    // ".ab." first becomes "ab." and then "ab".
                    if (endSign.contains(value.substring(0, 1))) {
                        value = value.substring(1);
                    }

                    // After the leading strip, a two-character value may be down to one character,
                    // and that character can then be removed too, leaving an empty string.
                    if (endSign.contains(value.substring(value.length() - 1))) {
                        value = value.substring(0, value.length() - 1);
                    }
                }
            }

            return value;
        }
        return "";
    }
}
