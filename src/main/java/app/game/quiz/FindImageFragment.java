/*
 * Runs a picture quiz round in which the current word is shown with four pictures, one for the
 * word and three distractors, and the player picks the matching picture. onViewCreated builds the
 * shuffled item list or restores it from saved state. setupImageViews then wires each picture and
 * the hint button to handleImageClick. handleImageClick grades the pick, marks wrongly picked
 * items inactive and, on a correct pick, calls finishRound to save the result and schedule the
 * next game. answerGame carries the grade across these calls and is changed by a wrong pick, a
 * hint or a reveal event. When showHints is set, captions are hidden and playAnimationSequence
 * cycles through the pictures' animations until the view is destroyed.
 */
package app.game.quiz;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.widgets.linearLayout.imageView.ImageViewer;
import com.norvotix.widgets.textview.TextViewCustom;
import com.norvotix.utils.AppUtils;
import com.google.firebase.perf.metrics.Trace;

import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;
import app.integrity.PlacementTest;
import app.integrity.ValueHolder;

import animation.SlideAnimator;

import com.norvotix.R;

import gamedata.GameDataItem;
import gamedata.GameDataList;

import tracing.PerformanceTracer;

import questions.QuestionBuilder;

import crash.CrashReporter;

import words.WrongWord;
import words.WrongWordList;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindImageFragment extends BaseGameFragment {
    /**
     * Distractor words chosen for this round; they are saved with the instance state so a
     * recreated view shows the same round.
     */
    public ArrayList<WrongWord> wrongWords;
    /**
     * The four choices in display order, with the correct item among them. An item's active flag
     * turns false once it is picked wrongly, and the flag is kept across recreation so the wrong
     * state can be redrawn.
     */
    public ArrayList<GameDataItem> gameData;
    /**
     * Bundle key under which markedPositions is saved and restored.
     */
    public final String markedPositionKey = "markedPosition";
    /**
     * Indexes of pictures already tapped; a tapped position ignores later taps. It may be null
     * until isPositionMarked or markPosition creates it.
     */
    public ArrayList<Integer> markedPositions;
    /**
     * Grade passed to saveResult: it starts at 1, becomes 0 after any wrong pick or a reveal
     * event, and becomes 2 when the hint is used before any wrong pick.
     */
    public int answerGame = 1;
    /**
     * Set from AppUtils.isSimilarLanguage. When true, captions are hidden, pictures are bound with
     * their image ids and the animation sequence runs.
     */
    public boolean showHints = false;
    // Counts images in a row that have no animation, so the sequence stops
    // when none of the images can be animated.
    public int animatedCount = 0;

    /**
     * Hosting activity, set in onViewCreated and cleared in onDestroyView; used to resolve view
     * ids by name.
     */
    public Context activity;
    public View rootView;
    /**
     * Set in onDestroyView so a queued step of playAnimationSequence returns instead of touching a
     * released view.
     */
    public boolean destroyed;

    // Reveals the correct image when an event with value 1 arrives.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ValueHolder valueHolder) {
        if (valueHolder != null && valueHolder.getValue() == 1) {
            revealCorrectImage();
        }
    }

    private void revealCorrectImage() {
        // Does nothing once clicks are blocked, so a repeated event cannot grade the round twice.
        if (!isClickable) return;
        // Forces the worst grade before the pick is simulated, so saveResult records 0 even though
        // handleImageClick treats this as a correct pick.
        answerGame = 0;
        isClickable = false;

        // Finds where the shuffle placed the current word; the views image_0 to image_3 match
        // gameData by index.
        for (int index = 0; index < gameData.size(); index++) {
            if (gameData.get(index).getWordId() == currentItem.getWordId()) {
                ImageViewer correctImage = rootView.findViewById(getResources().getIdentifier("image_" + index, "id", activity.getPackageName()));
                if (correctImage != null) {
                    handleImageClick(correctImage, index);
                }
                break;
            }
        }
    }

    /**
     * Binds each of the four positions to its item: caption, picture, tap handling and, for the
     * correct item, the hint button. Nothing in the loop runs unless gameData holds exactly four
     * items, which a fresh round only produces when at least three distractors were found.
     */
    private void setupImageViews(View view) {
        if (gameData != null && gameData.size() == 4) {
            ImageView speakerButton = view.findViewById(R.id.hint_button);
            for (int index = 0; index < gameData.size(); index++) {
                // setup TextView
                TextViewCustom textView = view.findViewById(getResources().getIdentifier("text_" + index, "id", activity.getPackageName()));
                // In display mode 1 with alternate text present, the caption shows the formatted
                // text followed by the plain text in parentheses, in the highlight color.
                if (prefs.getDisplayMode() == 1 && currentItem.getAlternateText() != null) {
                    textView.setText(AppUtils.fromHtml(gameData.get(index).getFormattedText() + "<font color=" + AppUtils.getHighlightColor(getContext()) + ">   (" + gameData.get(index).getText() + ") </font>"));
                } else {
                    textView.setText(gameData.get(index).getText());
                }
                // INVISIBLE, unlike GONE, keeps the caption's layout space while hiding it.
                textView.setVisibility(showHints ? View.INVISIBLE : View.VISIBLE);

                // setup ImageViewer
                ImageViewer imageView = view.findViewById(getResources().getIdentifier("image_" + index, "id", activity.getPackageName()));
                // An item picked wrongly before recreation is redrawn in state 4; active items are
                // only bound. The image id is passed only when showHints is set, otherwise -1.
                if (!gameData.get(index).isActive()) {
                    imageView.bindImage(gameMode != 10, language, gameId, showHints ? gameData.get(index).getImageId() : -1, true);
                    imageView.setImageState(202, 4, showHints ? gameData.get(index).getImageId() : -1, true);
                } else {
                    imageView.bindImage(gameMode != 10, language, gameId, showHints ? gameData.get(index).getImageId() : -1, true);
                }

                if (gameData.get(index).getWordId() == currentItem.getWordId()) imageView.setTag("test_correct_choose");

                // Positions tapped before recreation get no tap listener.
                if (!isPositionMarked(index)) {
                    int finalIndex = index;
                    new AlphaTouchListener(imageView, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                        @Override
                        public boolean accept(View v) {
                            CrashReporter.getInstance().log("grnje", "clicked " + finalIndex);
                            // Both conditions are checked again at tap time, since the listener
                            // stays attached after the round ends or after a reveal.
                            if (isClickable && !isPositionMarked(finalIndex)) {
                                CrashReporter.getInstance().log("grnje", "isClickable");
                                handleImageClick(imageView, finalIndex);
                                // Marking the position and removing the listener after grading
                                // means each picture is graded by a tap at most once.
                                markPosition(finalIndex);
                                imageView.setOnTouchListener(null);
                            }
                            return false;
                        }
                    });
                }
                // The hint button is wired only in the iteration for the current word's picture,
                // so its handler grades that picture.
                if (currentItem.getWordId() == gameData.get(index).getWordId()) {
                    if (gameMode == 11) {
                        speakerButton.setVisibility(View.GONE);
                    } else {
                        int finalIndex = index;
                        new AlphaTouchListener(speakerButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                            @Override
                            public boolean accept(View v) {
                                // tryUseHint(202) must succeed before anything changes. A clean
                                // grade of 1 becomes 2, but a 0 from an earlier wrong pick stays
                                // 0: wrong tap, then hint, saves 0.
                                if (isClickable && tryUseHint(202)) {
                                    answerGame = answerGame != 0 ? 2 : answerGame;
                                    isClickable = false;
                                    handleImageClick(imageView, finalIndex);
                                }
                                return false;
                            }
                        });
                    }
                }
            }

            TextViewCustom word = view.findViewById(R.id.game_word);
            word.setText(AppUtils.getFullText(currentItem));

            // In dual-pane landscape layouts, the holder height is set to the measured size of
            // image_1 after the first layout pass; the listener removes itself so this runs once.
            if (getResources().getBoolean(R.bool.dual_pane_layout) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ImageViewer correctImage2 = view.findViewById(getResources().getIdentifier("image_" + 1, "id", activity.getPackageName()));
                correctImage2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        correctImage2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        ((LinearLayout) view.findViewById(R.id.layout_holder)).getLayoutParams().height = correctImage2.getImageSize();
                    }
                });
            }
        }
        // Skipped in mode 11, the same mode in which the hint button is hidden.
        if (gameMode != 11)
            highlightCorrectImage(view, view.findViewById(R.id.game_word));

        // With hints on, the animation cycle starts at position 0.
        if (showHints) playAnimationSequence(view, 0);
    }

    /**
     * Passes the first picture whose word isSameTranslation matches against the current word to
     * showAnswerHint, together with the word view. The match uses the same test as
     * handleImageClick, not word-id equality.
     */
    public final void highlightCorrectImage(View view, TextViewCustom word) {
        for (int index = 0; index < gameData.size(); index++) {
            if (isSameTranslation(activity, currentItem.getWordId(), gameData.get(index).getWordId())) {
                showAnswerHint(view.findViewById(getResources().getIdentifier("image_" + index, "id", activity.getPackageName())), word, true);
                break;
            }
        }
    }

    /**
     * Grades a pick of the picture at index; items already made inactive by a wrong pick are
     * ignored. Any item for which isSameTranslation holds against the current word counts as
     * correct, not only the one with the same id.
     */
    public final void handleImageClick(ImageViewer imageView, int index) {
        CrashReporter.getInstance().log("grnje", "isClickable");
        if (imageView != null && gameData.get(index).isActive()) {
            CrashReporter.getInstance().log("grnje", "getState");
            if (isSameTranslation(activity, currentItem.getWordId(), gameData.get(index).getWordId())) {
                imageView.setImageState(202, 3, -1, true);
                // A first-try pick reports 1 and a hinted pick reports 2. After a wrong pick or a
                // reveal, answerGame is 0, which is also reported here as 1, while finishRound
                // still saves 0.
                setAnswerResult(answerGame == 0 ? 1 : answerGame);
                ((wpActivity) activityRef.get()).restartSound(1);
                // Each position sits in a ViewSwitcher named view_switch_<index>. Its other view
                // is prepared in state 1 and shows the current item's image unless showHints is
                // set.
                ViewSwitcher viewSwitcher = rootView.findViewById(getResources().getIdentifier("view_switch_" + index, "id", activity.getPackageName()));
                ImageViewer imageView2 = (ImageViewer) viewSwitcher.getNextView();
                imageView2.setImageState(202, 1, !showHints ? currentItem.getImageId() : -1, false);
                // Without hints, the switcher slides to that prepared view after a 350 ms delay.
                if (!showHints) {
                    new android.os.Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SlideAnimator.slide(viewSwitcher, SlideAnimator.Direction.LEFT_RIGHT, 350);
                        }
                    }, 350);
                }
            } else {
                // A wrong pick drops the grade to 0 and deactivates the item, so a later call for
                // the same index does nothing.
                answerGame = 0;
                if (gameData.get(index).isActive()) {
                    imageView.setImageState(202, 4, showHints ? gameData.get(index).getImageId() : -1, true);
                    gameData.get(index).setActive(false);
                }
                ((wpActivity) activityRef.get()).restartSound(0);
            }
            // The round ends only on a correct pick; clicks are blocked first so no other picture
            // can be graded.
            if (isSameTranslation(activity, currentItem.getWordId(), gameData.get(index).getWordId())) {
                isClickable = false;
                finishRound();
            } else {
                answerGame = 0;
            }
        }
    }

    /**
     * Saves the grade, plays the current word's sound, and schedules the next game after a delay
     * computed from that sound's duration and the grade.
     */
    private void finishRound() {
        saveResult(circleGameId, gameId, currentItem.getWordId(), answerGame);
        long soundDuration = ((wpActivity) activityRef.get()).startTimedSession(language, currentItem.getSoundId(), false, 500).getDuration();
        scheduleNextGame(AppUtils.computeSoundDuration(activity, soundDuration, null, answerGame));
    }

    /**
     * Creates the list on first use and returns false, since a fresh list holds no positions.
     */
    public final boolean isPositionMarked(int position) {
        if (markedPositions == null) {
            markedPositions = new ArrayList<>();
            return false;
        }
        return markedPositions.contains(position);
    }

    /**
     * Appends without checking for duplicates; the tap handler calls isPositionMarked before
     * calling this.
     */
    public final void markPosition(int position) {
        if (markedPositions == null) markedPositions = new ArrayList<>();
        markedPositions.add(position);
    }

    /**
     * Walks positions 0 to 3 as a ring, playing each picture's animation and moving on when it
     * ends, or moving on at once when the picture has none. animatedCount is reset whenever an
     * animation finishes, so the ring keeps turning while any picture animates. It stops only
     * after four animation-less steps in a row, or when the view is destroyed. Example: if only
     * position 2 animates, then after it ends positions 3, 0 and 1 raise the count to 3, and
     * position 2 plays again.
     */
    public final void playAnimationSequence(View view, int currentPosition) {
        CrashReporter.getInstance().log("jrbekvre",  currentItem.getMode() + " " + destroyed + " " + gameData.size() + " " + currentPosition  + " " + animatedCount);
        if (destroyed || gameData == null || gameData.size() != 4) return;
        if (animatedCount >= 4) return;

        // A position whose image_<n> view cannot be found ends the sequence.
        ImageViewer imageViewer = view.findViewById(getResources().getIdentifier("image_" + currentPosition, "id", packageName));
        if (imageViewer == null) return;

        int displayDuration = 0;
        // Each animation is shown for three full loops before moving to the next image.
        if (imageViewer.getAnimationDrawable() != null) {
            displayDuration = AppUtils.getTotalSize(imageViewer.getAnimationDrawable()) * 3;
        }
        if (displayDuration > 0) {
            imageViewer.getAnimationDrawable().start();
            int finalCurrentPosition = currentPosition;
             int f = displayDuration;
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            CrashReporter.getInstance().log("jrbekvre", "onAnimationEnd: " + finalCurrentPosition + " " + f);
                            // Once the display time passes, the picture is rebound as a static
                            // image before the next position starts.
                            imageViewer.bindStaticImage(gameMode != 10, language, gameId, gameData.get(finalCurrentPosition).getImageId());
                            animatedCount = 0;
                            int nextPosition = finalCurrentPosition + 1;
                            if (nextPosition >= gameData.size()) {
                                playAnimationSequence(view, 0);
                            } else {
                                playAnimationSequence(view, nextPosition);
                            }
                        }
                    },
                    displayDuration
            );
        } else {
            // An animation-less step recurses synchronously; the guard above limits this to four
            // calls in a row.
            animatedCount++;
            int nextPosition = currentPosition + 1;
            if (nextPosition >= gameData.size()) {
                playAnimationSequence(view, 0);
            } else {
                playAnimationSequence(view, nextPosition);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_find_image, container, false);

        if (AppUtils.isPaidCourse(getActivity(), AppUtils.getSavedLanguageId(getActivity())))
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Setting destroyed lets any queued animation step return at its guard; activity and
        // rootView are dropped along with the view.
        destroyed = true;
        activity = null;
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The trace covers restoring or building the round and wiring the views, and stops after
        // setupImageViews.
        Trace myTrace1 = PerformanceTracer.startTrace("FindImageFragment");
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        rootView = view;

        // Computed on both the fresh and restored paths, before setupImageViews reads it.
        showHints = AppUtils.isSimilarLanguage(activity);
        // On recreation, the saved items, grade and tapped positions are reused, so the round
        // continues with the same order and state instead of reshuffling.
        if (savedInstanceState != null) {
            WrongWordList temp = (WrongWordList) savedInstanceState.getSerializable("listWrongWords");
            if (temp != null)
                wrongWords = temp.getWords();

            GameDataList tempGame = (GameDataList) savedInstanceState.getSerializable("listGameData");
            if (tempGame != null)
                gameData = tempGame.getItems();

            answerGame = savedInstanceState.getInt("AnswerGame");
            if (savedInstanceState.containsKey(markedPositionKey))
                markedPositions = savedInstanceState.getIntegerArrayList(markedPositionKey);

        } else {
            // Mode 11 takes three random word ids from the placement test; other modes ask
            // QuestionBuilder for three distractors for the current word.
            if (gameMode == 11) {
                wrongWords = new QuestionBuilder(getContext(), language, gameLevel, gameSubtype)
                        .fromWordIds(PlacementTest.getInstance(activity).selectRandomItems(language, 3, -1));
            } else {
                wrongWords = new QuestionBuilder(getContext(), language, gameLevel, gameSubtype).selectWrongWords(gameId, topicId, subtopicId, gameMode, gameLevel, currentItem.getWordId(), currentItem.getLessonId(), currentItem.getGroupId(), 3);
            }

            gameData = new ArrayList<>();
            // The current word is added first and active; the shuffle below randomizes its
            // position.
            gameData.add(new GameDataItem(currentItem.getWordId(), AppUtils.getFullText(currentItem), AppUtils.formatFullText(currentItem), currentItem.getAlternateText(), currentItem.getImageId(), true));

            // Distractors are added only when at least three were found; otherwise the list keeps
            // just the correct item and setupImageViews wires no pictures.
            if (wrongWords != null && wrongWords.size() > 2) {
                for (int i = 0; i < 3; i++) {
                    int wrongId = wrongWords.get(i).getWordId();
                    gameData.add(new GameDataItem(wrongId, AppUtils.getTranslationText(activity, language, wrongId), AppUtils.formatTranslationText(activity, language, wrongId), wrongWords.get(i).getAlternateText(), wrongWords.get(i).getImageId(), true));
                }
            }

            Collections.shuffle(gameData);
            // A new round starts with no tapped positions.
            markedPositions = new ArrayList<>();
        }
        setupImageViews(view);
        CrashReporter.getInstance().log("onCtreate", "onCreate-GameFragment");
        myTrace1.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker analytics = new AnalyticsTracker();
        analytics.logScreen(getActivity(), "words_find_image");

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
        // Stores what onViewCreated needs to rebuild the same round: the distractors, the items in
        // shuffled order with their active flags, the grade and the tapped positions.
        super.onSaveInstanceState(outState);
        outState.putSerializable("listWrongWords", new WrongWordList(wrongWords));
        outState.putSerializable("listGameData", new GameDataList(gameData));
        outState.putInt("AnswerGame", answerGame);
        outState.putIntegerArrayList(markedPositionKey, markedPositions);
    }
}
