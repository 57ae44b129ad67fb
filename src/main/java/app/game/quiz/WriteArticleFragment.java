/*
 * Runs an exercise in which the player spells the article of a pictured word one character at a
 * time. In layout mode 0 the player taps letter tiles; in layout mode 1 the player types into a
 * soft-keyboard field. buildLetterTiles fills letterTiles with up to twelve distinct lowercase
 * candidates, and setUppercaseMode rebuilds the tile adapter once layout allows it. Every tap or
 * typed character goes through checkLetter, which either advances currentIndex or counts a miss,
 * and updateWordView redraws the progress after each check. showResult reports answerGame and
 * plays the reward once the article is complete or skipped, while idle hints come from a delayed
 * pulse on the tile list and from revealMatchingTiles after two misses.
 */
package app.game.quiz;

import org.greenrobot.eventbus.EventBus;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.SmartEditText;
import com.norvotix.widgets.linearLayout.imageView.ImageViewer;
import com.norvotix.widgets.textview.TextViewCustom;
import com.google.firebase.perf.metrics.Trace;

import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;
import app.integrity.FeedbackAnimator;

import app.alphabet.LetterAdapter;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import database.AppDatabase;

import app.events.GameEvent;

import app.state.LetterListHolder;

import tracing.PerformanceTracer;

import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class WriteArticleFragment extends BaseGameFragment {
    /**
     * The article's characters; the last one is never asked for, because tile building stops
     * before it and the result shows once currentIndex reaches letters.length - 1.
     */
    public char[] letters;
    /**
     * currentIndex is the position of the next expected character; answerGame starts at 1, drops
     * to 0 after repeated misses and becomes 2 on skip; wrongTry counts misses since the last hit
     * and resets on each hit.
     */
    public int currentIndex = 0, answerGame = 1, wrongTry = 0;
    public LetterAdapter adapter;
    /**
     * Raw list of boxed Character values whose position matches the adapter position, which the
     * press listener and revealMatchingTiles both rely on.
     */
    public ArrayList letterTiles;
    public TextViewCustom titleView;
    public RecyclerView recyclerView;
    public boolean uppercaseMode;
    public FeedbackAnimator feedbackHelper;
    public Animation pulseAnimation;
    public Handler animationHandler;
    public Runnable animationRunnable;  // Runnable for triggering the delay

    //keyboard
    public ImageViewer imageViewer;
    public SmartEditText inputField;
    public Handler hintHandler;
    /**
     * editedText is the latest full content of inputField; pendingText is the slice of it not yet
     * checked.
     */
    public CharSequence editedText, pendingText;
    public Runnable hintRunnable;
    /**
     * Length of the input at the last check, used to cut out only newly typed characters.
     */
    public int lastTextLength = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;

        // Preferences and layoutMode are loaded here only when prefs is still null.
        if (prefs == null) {
            prefs = AppPreferences.getSettings(getActivity());
            layoutMode = prefs.getLayoutMode();
        }

        // Any mode other than 1 uses the tile layout and forces the soft keyboard hidden; mode 1
        // inflates the keyboard layout and leaves the input mode as is.
        if (layoutMode != 1) {
            if (getActivity() != null)
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            view = inflater.inflate(ResourceIds3.writeArticleLayout, container, false);
        } else {
            view = inflater.inflate(ResourceIds3.writeArticleKeyboardLayout, container, false);
        }
        if (AppUtils.isPaidCourse(getActivity(), AppUtils.getSavedLanguageId(getActivity())))
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        return view;
    }

    /**
     * Only in keyboard mode: posts a GameEvent with code 2 and inputField 100 ms later; called
     * from each onResume.
     */
    private void scheduleKeyboardOpen() {
        if (layoutMode == 1) {
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new GameEvent(2, inputField));
                }
            }, 100);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Started before any setup and stopped at the very end, so it times both the restore and
        // the fresh-start paths.
        Trace trace = PerformanceTracer.startTrace("WriteArticleFragment");
        super.onViewCreated(view, savedInstanceState);

        if (getContext() != null) {
            titleView = view.findViewById(ResourceIds2.wordView);
            titleView.setTypeface(typeface);
            letters = currentItem.getArticle().toCharArray();

            // On restore, tiles, index and answer state come from the bundle and no hint pulse is
            // scheduled; on a fresh start, tiles are built and the pulse is queued for 7 seconds.
            if (savedInstanceState != null) {
                LetterListHolder listHolder = (LetterListHolder) savedInstanceState.getSerializable("listLetters");
                if (listHolder != null) {
                    letterTiles = listHolder.getTiles();
                }
                currentIndex = savedInstanceState.getInt("index");
                answerGame = savedInstanceState.getInt("AnswerGame");
                wrongIndex = savedInstanceState.getInt("wrongIndex", 0);
                wrongTry = savedInstanceState.getInt("wrongTry", 0);
            } else {
                buildLetterTiles(0);
                scheduleHintAnimation(7000);
            }

            setupViews(view);
            // isSold false skips scoring and only redraws the title, so the blank for the first
            // character appears on first show.
            checkLetter(view, ' ', false);

            imageViewer = view.findViewById(ResourceIds2.imageViewer);
            // The last argument is 500 for items of type 1 and 0 otherwise.
            imageViewer.loadImage(gameMode != 10,
                    language,
                    gameId,
                    currentItem.getImageId(), currentItem.getType() == 1 ? 500 : 0);

            if (layoutMode == 1) {
                inputField = view.findViewById(ResourceIds2.inputField);

                // The runnable is debounced by the text watcher below and always checks the newest
                // editedText.
                hintHandler = new Handler();
                hintRunnable = new Runnable() {
                    @Override
                    public void run() {
                        updateTypedText(editedText);
                    }
                };

                if(titleView != null){
                    titleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventBus.getDefault().post(new GameEvent(2, inputField));
                        }
                    });
                }

                inputField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Changes are ignored once input is locked; each accepted change cancels
                        // the pending check and reposts it.
                        if (isClickable) {
                            editedText = s.subSequence(0, s.length());
                            hintHandler.removeCallbacks(hintRunnable);  // Cancel the previous runnable
                            // Example: expecting 'l', typing 'L' is checked after 1 ms, but typing
                            // 'x' waits a second, so deleting it in time replaces the pending
                            // check. Empty text or an index past the end throws inside the try,
                            // and the delay stays at 1.
                            int delay = 1;
                            try {
                                // A wrong last character is checked only after a longer pause
                                boolean add = equalsIgnoreCaseChar(letters[currentIndex], s.charAt(s.length() - 1));
                                if (!add)
                                    delay = 1000;
                            } catch (Exception ignored) {
                            }
                            hintHandler.postDelayed(hintRunnable, delay);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        }
        trace.stop();
    }

    private void setupViews(View view) {
        if(getContext() != null) {
            // recyclerView and feedbackHelper exist only in tile mode and stay null otherwise,
            // which is why checkLetter guards feedbackHelper.
            if (layoutMode == 0) {
                recyclerView = view.findViewById(ResourceIds2.letterRecycler);
                RelativeLayout container = view.findViewById(ResourceIds2.feedbackContainer);
                feedbackHelper = new FeedbackAnimator(getContext(), container);
            }

            TextView title = view.findViewById(ResourceIds2.titleText);
            title.setTypeface(typeface);
            // The title is left blank when AppUtils reports a similar language.
            title.setText(AppUtils.isSimilarLanguage(getContext()) ? "" : AppUtils.getFullText(currentItem));

            ImageView skip = view.findViewById(ResourceIds2.skipButton);
            // Game mode 11 offers no skip.
            if (gameMode == 11) {
                skip.setVisibility(View.GONE);
            } else {
                // Works only while input is open and isAvailable(213) passes. It shows the whole
                // article plus word, keeps answerGame at 0 if already failed and otherwise sets it
                // to 2, locks input and reports; the touch is never consumed.
                new AlphaTouchListener(skip, true).setTouchFilter(v -> {
                    if (isClickable) {
                        if (isAvailable(213)) {
                            stopAnimations();
                            titleView.setText(currentItem.getArticle() + currentItem.getWord());
                            if (answerGame == 0) {
                                answerGame = 0;
                            } else
                                answerGame = 2;

                            isClickable = false;

                            setProgress(answerGame);

                            showResult();
                        }
                    }
                    return false;
                });
            }

            // Uses the character at currentIndex (-1 read as 0), or '0' when out of range, which
            // is not uppercase and so gives lowercase tiles. Example: an article starting with 'D'
            // gives uppercase tiles.
            char firstLetter = letters != null && letters.length > 0 && currentIndex < letters.length ?
                    letters[currentIndex == -1 ? 0 : currentIndex] : '0';
            setUppercaseMode(view, Character.isUpperCase(firstLetter));
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels a queued text check so it cannot run after the view is gone.
        if (layoutMode == 1)
            if (hintHandler != null && hintRunnable != null) {
                hintHandler.removeCallbacks(hintRunnable);
                hintHandler = null;
                hintRunnable = null;
            }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        new AnalyticsTracker().logScreen(getActivity(), "words_write_article");
        if (getView() != null) {
            // The root view takes focus so its key listener receives Back (key code 4); on
            // release, Back first collapses an expanded image and otherwise ends the game, and
            // both cases consume the key.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == 4) {
                        if (imageViewer != null && imageViewer.isExpanded()) {
                            imageViewer.collapse();
                            return true;
                        } else {
                            finishGame();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
        scheduleKeyboardOpen();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same keys that onViewCreated reads back.
        outState.putSerializable("listLetters", new LetterListHolder(letterTiles));
        outState.putInt("index", currentIndex);
        outState.putInt("AnswerGame", answerGame);
        outState.putInt("wrongTry", wrongTry);
    }

    /**
     * Reads the UpCase string of the Languages row for gameSubtype, splits it into characters and
     * shuffles them, so filler tiles differ per build; returns null when the query gives no cursor
     * or no row.
     */
    private ArrayList loadLetters() {
        String sqlQuery = "Select UpCase from Languages where LanguageID = " + gameSubtype;
        ArrayList lettersList = new ArrayList();
        Cursor allRowsQuery = AppDatabase.getInstance(getActivity()).rawQuery(sqlQuery);
        if (allRowsQuery != null && allRowsQuery.getCount() > 0) {
            allRowsQuery.moveToFirst();

            for (int i = 0; i < allRowsQuery.getString(0).length(); i++)
                lettersList.add(allRowsQuery.getString(0).charAt(i));

            Collections.shuffle(lettersList);

            allRowsQuery.close();

            return lettersList;
        }
        return null;
    }

    /**
     * With isSold true, scores letterToCheck against the expected character, ignoring case, and
     * returns true only on a hit; with isSold false it just redraws.
     */
    private boolean checkLetter(View view, char letterToCheck, boolean isSold) {
        boolean canContinue = false;
        if (isSold) {
            if (equalsIgnoreCaseChar(letters[currentIndex], letterToCheck)) {
                setProgress(1);
                if (feedbackHelper != null)
                    feedbackHelper.showFeedback(view, 1, 2);
                wrongTry = 0;
                currentIndex++;
                // Example: for letters of length 3, a hit at index 0 moves to 1, and a hit at
                // index 1 moves to 2, which equals length - 1 and ends the round.
                if (currentIndex >= letters.length - 1) {
                    isClickable = false;
                    showResult();
                } else {
                    // When the index reaches the tile count the tiles are rebuilt, and the case
                    // follows the new expected character.
                    if (currentIndex == letterTiles.size()) {
                        if (buildLetterTiles(currentIndex))
                            setUppercaseMode(view, Character.isUpperCase(letters[currentIndex]));
                    }
                    // Tile case flips only when the next character's case disagrees with the
                    // current mode.
                    if (isLowercaseExpected(currentIndex))
                        setUppercaseMode(view, false);
                    else if (isUppercaseExpected(currentIndex))
                        setUppercaseMode(view, true);

                }
                canContinue = true;
            } else {
                // A second consecutive miss reveals the right tile. wrongIndex counts every miss
                // for the item, so the second miss overall sets answerGame to 0, and a
                // one-character article fails on its first miss.
                wrongTry++;
                if (wrongTry >= 2) {
                    revealMatchingTiles(null, false);
                }

                if (feedbackHelper != null)
                    feedbackHelper.showFeedback(view, 1, 3);
                if (layoutMode == 1 && titleView != null)
                    flashTextColor(titleView);

                wrongIndex++;
                if (wrongIndex > 1 || letters.length == 1)
                    answerGame = 0;
                ((wpActivity) activityRef.get()).restartSound(0);
            }
        }
        // Runs for hits, misses and the non-scoring call alike.
        updateWordView();
        return canContinue;
    }

    private boolean isLowercaseExpected(int index) {
        return uppercaseMode && Character.isLowerCase(letters[index]);
    }

    private boolean isUppercaseExpected(int index) {
        return !uppercaseMode && Character.isUpperCase(letters[index]);
    }

    /**
     * Builds HTML from the typed characters, an underscore in the theme color while characters
     * remain, a non-breaking space and the word. Example: letters of length 3 at index 1 give the
     * first letter, the colored underscore and the word; at index 2 the underscore is dropped.
     */
    private void updateWordView() {
        String word = "";
        for (int i = 0; i < currentIndex; i++) {
            word += letters[i];
        }
        if (currentIndex < letters.length - 1) {
            word += "<font color='" + AppUtils.getThemeColor(getContext()) + "'>_</font>";
        }
        word += "&nbsp;" + currentItem.getWord();
        titleView.setTextHtml(word);
    }

    private void showResult() {
        // Reports the answer state, plays sound 1, then starts the item's sound and uses its
        // duration, with answerGame, to time the reward animation.
        launchPractice(circleGameId, gameId, currentItem.getItemId(), answerGame);
        ((wpActivity) activityRef.get()).restartSound(1);
        long timeDelay = ((wpActivity) activityRef.get()).startTimedSession(language, currentItem.getSoundId(), false, 500).getDuration();
        long delay = AppUtils.computeSoundDuration(getContext(), timeDelay, null, answerGame);
        showRewardAnimation(delay);
    }

    /**
     * Reuses the handler and runnable when present. The pulse scales the tile list to 98% around
     * its center, 200 ms each way, reversing forever until stopAnimations; with no recyclerView,
     * as in keyboard mode, nothing pulses.
     */
    private void scheduleHintAnimation(long delayMillis) {
        if (animationHandler == null) {
            animationHandler = new Handler();
        }
        if (animationRunnable == null) {
            animationRunnable = new Runnable() {
                @Override
                public void run() {
                    if (recyclerView != null) {
                        pulseAnimation = new ScaleAnimation(
                                1f, 0.98f,  // Scale X
                                1f, 0.98f,  // Scale Y
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);

                        pulseAnimation.setDuration(200);
                        pulseAnimation.setRepeatCount(Animation.INFINITE);
                        pulseAnimation.setRepeatMode(Animation.REVERSE);
                        pulseAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

                        recyclerView.startAnimation(pulseAnimation);
                    }
                }
            };
        }

        animationHandler.postDelayed(animationRunnable, delayMillis);
    }

    /**
     * Finds the first tile equal to the expected character, ignoring case, whose index is also
     * among the list's attached children, hands that child to revealTile and stops the pulse. If
     * nothing matches or the list is absent, nothing happens.
     */
    public final void revealMatchingTiles(TextViewCustom textViewCustom, boolean isImmediate) {
        if (currentIndex >= 0 && currentIndex < letters.length) {
            char needed = Character.toLowerCase(letters[currentIndex]);

            for (int i = 0; i < letterTiles.size(); i++) {
                char tile = Character.toLowerCase((char) letterTiles.get(i));
                if (tile == needed) {
                    if (recyclerView != null && i < recyclerView.getChildCount()) {
                        View itemView = recyclerView.getChildAt(i);
                        RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(itemView);

                        if (vh != null) {
                            revealTile(vh.itemView, textViewCustom, isImmediate);
                            stopAnimations();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the flag, and in tile mode waits for the next global layout so the column width can
     * be measured. The listener removes itself on its first call, so each call of this method
     * rebuilds the adapter, layout manager and press listener exactly once.
     */
    public final void setUppercaseMode(View view, boolean uppercase) {
        uppercaseMode = uppercase;
        if (layoutMode == 0)
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (getContext() != null) {
                        int columnWidth = AppUtils.getColumnWidth(getContext(), recyclerView);
                        adapter = new LetterAdapter(getContext(), letterTiles, columnWidth, uppercase);
                        recyclerView.setAdapter(adapter);
                        ChipsLayoutManager mngr = ChipsLayoutManager.d3(getContext())
                                .b(1).g(true).d(6)
                                .c(new IChildGravityResolver() {
                                    @Override
                                    public int a(int i) {
                                        return 1;
                                    }
                                })
                                .e(1)
                                .f(6)
                                .h(true)
                                .a();
                        recyclerView.setLayoutManager(mngr);
                        adapter.setListener(new LetterAdapter.OnPressListener() {
                            @Override
                            public void onPressChanged(View view, int state, int position) {
                                // Presses count only while input is open: state 0 shows press
                                // feedback and stops the pulse, and state 1 checks the tile's
                                // letter.
                                if (isClickable) {
                                    if (state == 0) {
                                        feedbackHelper.showFeedback(view, state, 1);
                                        stopAnimations();
                                    }
                                    if (state == 1) {
                                        char cVal = (char) letterTiles.get(position);
                                        checkLetter(view, cVal, true);
                                    }
                                }
                            }
                        });
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // One second after each rebuild, the matching tile is revealed
                                // immediately, against the titleText view.
                                revealMatchingTiles(view.findViewById(ResourceIds2.titleText), true);
                            }
                        }, 1000);
                    }
                }
            });
    }

    /**
     * Always returns true, so callers that test the result always reapply the case.
     */
    public final boolean buildLetterTiles(int minLetters) {
        ArrayList localLetter = loadLetters();
        new StringBuilder().append("localWord  ").append(localLetter != null ? localLetter.size() : 0);

        ArrayList allLetters = new ArrayList<>();

        // Collects the article's distinct characters, compared ignoring case and stored lowercase,
        // skipping the last one and stopping at twelve.
        for (int i = 0; i < letters.length - 1; i++) {
            Character letter = letters[i];
            boolean contains = false;
            if (allLetters.size() > 0) {
                for (int j = 0; j < allLetters.size(); j++) {
                    if (equalsIgnoreCaseChar((Character) allLetters.get(j), letter)) {
                        contains = true;
                        break;
                    }
                }
            }
            if (!contains && allLetters.size() < 12) {
                if (Character.isUpperCase(letter))
                    letter = Character.toLowerCase(letter);
                allLetters.add(letter);
            }
        }

        new StringBuilder().append("lettersSize ").append(allLetters.size());
        // Pads with shuffled language letters not already present, up to twelve; nothing is added
        // when the article gave no letters.
        if (allLetters.size() < 12 && localLetter != null)
            for (int i = 0; i < localLetter.size() && allLetters.size() > 0 && allLetters.size() < 12; i++) {
                boolean contains = false;
                for (int j = 0; j < allLetters.size(); j++) {
                    if (equalsIgnoreCaseChar((Character) allLetters.get(j), (Character) localLetter.get(i))) {
                        contains = true;
                        break;
                    }
                }
                Character letter = (char) localLetter.get(i);
                if (!contains) {
                    if (Character.isUpperCase(letter))
                        letter = Character.toLowerCase(letter);
                    allLetters.add(letter);
                }
            }

        // Sorts by character code, so the layout is stable for a given set.
        Collections.sort(allLetters, new Comparator<Character>() {
            @Override
            public int compare(Character letter1, Character letter2) {
                return letter1.compareTo(letter2);
            }
        });

        // Tiles are taken in the order 0-2, 6-8, 3-5, 9-11 of the sorted letters
        letterTiles = new ArrayList();
        // Example: with eight letters a to h, the tiles come out as a b c g h d e f.
        for (int i = 0; i < 3 && i < allLetters.size(); i++) {
            letterTiles.add(allLetters.get(i));
        }
        for (int i = 6; i < 9 && i < allLetters.size(); i++) {
            letterTiles.add(allLetters.get(i));
        }
        for (int i = 3; i < 6 && i < allLetters.size(); i++) {
            letterTiles.add(allLetters.get(i));
        }
        for (int i = 9; i < 12 && i < allLetters.size(); i++) {
            letterTiles.add(allLetters.get(i));
        }

        return true;
    }

    /**
     * Cancels and resets the pulse and drops the queued start. The handler is nulled so the next
     * scheduleHintAnimation creates a fresh one.
     */
    public final void stopAnimations() {
        if (pulseAnimation != null) {
            pulseAnimation.cancel();
            pulseAnimation.reset();
        }
        if (animationHandler != null) {
            animationHandler.removeCallbacks(animationRunnable);  // Stop the runnable
            animationHandler = null;
        }
    }

    /**
     * The first call takes the whole text; later calls take only the characters past
     * lastTextLength. Example: lastTextLength 2 and text "lea" give "a", while a shorter text
     * after a deletion gives an empty slice. Spaces are skipped, checking stops at the first miss
     * so the rest of a burst is not scored, and exceptions are swallowed.
     */
    private void updateTypedText(CharSequence editedText) {
        try {
            if (pendingText == null) {
                pendingText = editedText.subSequence(0, editedText.length());
            } else
                pendingText = editedText.subSequence(Math.min(lastTextLength, editedText.length()), editedText.length());

            lastTextLength = editedText.length();
            if (pendingText != null && pendingText.length() > 0)
                for (int i = 0; i < pendingText.length(); i++) {
                    if (pendingText.subSequence(i, i + 1).charAt(0) != ' ') {
                        boolean success = handleLastChar(pendingText.subSequence(i, i + 1));
                        if (!success) break;
                    }
                }
        } catch (Exception ex) {
        }
    }

    /**
     * Checks the last character of the given text and stops the pulse first; returns false when
     * input is locked or anything throws.
     */
    private boolean handleLastChar(CharSequence editable) {
        boolean handled = false;
        if (isClickable)
            try {
                String string = editable.toString();
                char tp = string.substring(string.length() - 1).charAt(0);
                stopAnimations();
                handled = checkLetter(null, tp, true);
            } catch (Exception ignored) {
            }
        return handled;
    }
}
