/*
 * Runs a true-or-false round in which the current word is shown behind an article. The article is
 * chosen at random to be either the word's own or a different one, and the player says whether it
 * is correct. onViewCreated picks the statement and expected answer or restores them, then
 * setupViews binds the picture, text, both answer buttons and the hint button. A correct press or
 * a used hint calls finishRound, which saves answerGame and schedules the next game. A wrong press
 * only sets answerGame to 0 and leaves the round open.
 */
package app.game.quiz;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.widgets.linearLayout.imageView.ImageViewer;
import com.norvotix.widgets.textview.TextViewCustom;
import com.norvotix.utils.AppUtils;
import com.google.firebase.perf.metrics.Trace;

import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;
import app.integrity.PlacementTest;

import com.norvotix.R;

import tracing.PerformanceTracer;

import questions.QuestionBuilder;

import words.WrongWord;
import words.WrongWordList;

import java.util.ArrayList;
import java.util.Random;

public class TrueOrFalseArticleFragment extends BaseGameFragment {
    /**
     * Distractor words fetched for the round and kept across recreation.
     */
    public ArrayList<WrongWord> wrongWords;
    /**
     * Article text in which # stands for the word; setupViews puts the current word in its place.
     */
    public String article;
    /**
     * Grade passed to saveResult: 1 when answered right first time, 0 after a wrong press, and 2
     * when the hint is used before any wrong press.
     */
    public int answerGame = 1;
    /**
     * True when the shown article is the word's own, which makes the True button the correct one.
     */
    public boolean isTrueAnswer;
    public Context activity;

    /**
     * Wires one answer button; isCorrect says whether pressing it answers right. A right press
     * ends the round and reports 1 to setAnswerResult even after earlier wrong presses, while
     * saveResult still receives answerGame. A wrong press leaves clicks enabled, so the player can
     * still press the other button.
     */
    private void setupAnswerButton(LinearLayout button, TextViewCustom text, boolean isCorrect) {
        new AlphaTouchListener(button, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                if (isClickable) {
                    if (isCorrect) {
                        ((wpActivity) activityRef.get()).restartSound(1);
                        setButtonBackground(button, R.drawable.correct_answer_button);
                        isClickable = false;
                        setAnswerResult(1);
                        finishRound();
                    } else {
                        ((wpActivity) activityRef.get()).restartSound(0);
                        answerGame = 0;
                        setButtonBackground(button, R.drawable.blue_answer_button);
                    }
                }
                return false;
            }
        });
    }

    private void setupViews(View rootView) {
        ImageViewer image = rootView.findViewById(R.id.word_image);
        TextView word = rootView.findViewById(R.id.game_word);
        TextViewCustom trueText = rootView.findViewById(R.id.true_text);
        TextViewCustom falseText = rootView.findViewById(R.id.false_text);
        ImageView writingIcon = rootView.findViewById(R.id.hint_button);

        writingIcon.setBackground(ContextCompat.getDrawable(activity, getHintIcon(0)));
        // Hint id passed to tryUseHint: 302, or 208 when language is 2.
        int writeTestId = 302;
        if (language == 2)
            writeTestId = 208;

        // Items in mode 1 get a delay argument of 500 for the image; all others are bound at once.
        image.bindImageDelayed(gameMode != 10, language, gameId, currentItem.getImageId(), currentItem.getMode() == 1 ? 500 : 0);
        // Every # in article is replaced by the word; for a true statement, article is the word's
        // own article followed by #.
        word.setText(article.replace("#", currentItem.getWord()));

        LinearLayout buttonTrue = rootView.findViewById(R.id.true_button);
        LinearLayout buttonFalse = rootView.findViewById(R.id.false_button);
        int backgroundColor = R.drawable.default_answer_button;

        trueText.setText(getResources().getString(R.string.View_word_article_true));
        falseText.setText(getResources().getString(R.string.View_word_article_false));

        // If answerGame is 0 after recreation, the wrong button is drawn blue again, restoring the
        // mark from an earlier wrong press. Otherwise both buttons use the default background.
        buttonTrue.setBackground(ContextCompat.getDrawable(activity, answerGame == 0 && !isTrueAnswer ? R.drawable.blue_answer_button : backgroundColor));
        buttonFalse.setBackground(ContextCompat.getDrawable(activity, answerGame == 0 && isTrueAnswer ? R.drawable.blue_answer_button : backgroundColor));

        // Exactly one of the two buttons is marked correct, chosen by isTrueAnswer.
        setupAnswerButton(buttonTrue, trueText, isTrueAnswer);
        setupAnswerButton(buttonFalse, falseText, !isTrueAnswer);

        int finalWriteTest = writeTestId;
        LinearLayout finalButtonTrue = buttonTrue;

        if (gameMode == 11) {
            writingIcon.setVisibility(View.GONE);
        } else {
            new AlphaTouchListener(writingIcon, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View v) {
                    // The hint needs tryUseHint to succeed. It then highlights the correct button,
                    // blocks clicks, keeps a grade of 0 but turns a clean 1 into 2, and ends the
                    // round.
                    if (isClickable && tryUseHint(finalWriteTest)) {
                        LinearLayout button = isTrueAnswer ? finalButtonTrue : buttonFalse;
                        setButtonBackground(button, R.drawable.correct_answer_button);
                        isClickable = false;
                        answerGame = answerGame != 0 ? 2 : answerGame;
                        setAnswerResult(2);
                        ((wpActivity) activityRef.get()).restartSound(1);
                        finishRound();
                    }
                    return false;
                }
            });
        }
        // showAnswerHint receives the correct button and the word view.
        showAnswerHint(isTrueAnswer ? buttonTrue : buttonFalse, word, true);
    }

    /**
     * Saves the grade, plays the word's sound, and schedules the next game after a delay derived
     * from that sound's duration, the word text and the grade.
     */
    private void finishRound() {
        saveResult(circleGameId, gameId, currentItem.getWordId(), answerGame);
        long soundDuration = ((wpActivity) activityRef.get()).startTimedSession(language, currentItem.getSoundId(), false, 500).getDuration();
        scheduleNextGame(AppUtils.computeSoundDuration(getContext(), soundDuration, currentItem.getWord(), answerGame));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_article_true_or_false, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        Trace myTrace1 = PerformanceTracer.startTrace("TrueOrFalseArticleFragment");
        super.onViewCreated(rootView, savedInstanceState);

        activity = getActivity();
        // On recreation, the saved article and expected answer are reused, so the same statement
        // reappears instead of being drawn again.
        if (savedInstanceState != null) {
            WrongWordList temp = (WrongWordList) savedInstanceState.getSerializable("listWrongWords");
            if (temp != null)
                wrongWords = temp.getWords();

            answerGame = savedInstanceState.getInt("AnswerGame");
            isTrueAnswer = savedInstanceState.getBoolean("isTrueAnswer");
            article = savedInstanceState.getString("article");
        } else {
            // Mode 11 takes one random word id from the placement test; other modes ask
            // QuestionBuilder for one distractor for the current word.
            if (gameMode == 11) {
                wrongWords = new QuestionBuilder(getContext(), language, gameLevel, gameSubtype)
                        .fromWordIds(PlacementTest.getInstance(activity).selectRandomItems(language, 1, -1));
            } else {
                wrongWords = new QuestionBuilder(getContext(), language, gameLevel, gameSubtype).selectWrongWords(gameId, topicId, subtopicId, gameMode, gameLevel, currentItem.getWordId(), currentItem.getLessonId(), currentItem.getGroupId(), 1);
            }

            // Each round has an even chance of showing a true or a false statement.
            isTrueAnswer = new Random().nextBoolean();

            if (isTrueAnswer) {
                article = currentItem.getArticle() + "#";
            } else {
                QuestionBuilder questionBuilder = new QuestionBuilder(getContext(), language, gameLevel, gameSubtype);
                // For a false statement, QuestionBuilder supplies an article other than the word's
                // own.
                article = questionBuilder.getOtherArticle(currentItem.getArticle());
            }
        }

        setupViews(rootView);
        myTrace1.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker analytics = new AnalyticsTracker();
        analytics.logScreen(getActivity(), "words_true_false_article");

        View mainView = getView();
        if (mainView != null) {
            // The root view takes focus so its key listener receives the back key. The key's
            // ACTION_UP is consumed and routed to handleBackPressed.
            mainView.setFocusableInTouchMode(true);
            mainView.requestFocus();
            mainView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        handleBackPressed();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores the statement and expected answer along with the grade, so onViewCreated rebuilds
        // the same question.
        super.onSaveInstanceState(outState);
        outState.putSerializable("listWrongWords", new WrongWordList(wrongWords));
        outState.putInt("AnswerGame", answerGame);
        outState.putBoolean("isTrueAnswer", isTrueAnswer);
        outState.putString("article", article);
    }
}
