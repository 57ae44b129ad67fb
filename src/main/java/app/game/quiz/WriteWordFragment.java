/*
 * Runs a spell-the-word exercise: the word's image is shown, and the player fills the word's
 * blanks one character at a time. In layout mode 0 the player taps letter chips, and in layout
 * mode 1 the player types into a text field. letterIndexes marks each slot as open (-1) or filled
 * (its own index). handleLetter checks each letter against the first open slot, fills it, and
 * redraws the HTML answer line through updateAnswerView. When no slot is left open, startRound
 * reports the result and schedules the next item. The chip lists, slot state and counters are
 * saved in onSaveInstanceState and read back under the same keys in onViewCreated.
 */
package app.game.quiz;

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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver;
import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.SmartEditText;
import com.norvotix.widgets.linearLayout.imageView.ImageViewer;
import com.norvotix.widgets.textview.TextViewCustom;
import tracing.PerformanceTracer;
import com.google.firebase.perf.metrics.Trace;

import app.alphabet.LetterAdapter;
import app.content.LetterIndexGenerator;
import database.AppDatabase;
import app.events.GameEvent;
import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;
import app.integrity.FeedbackAnimator;
import app.integrity.ValueHolder;
import crash.CrashReporter;
import app.resources.ColorRes;
import com.norvotix.R;
import app.state.LetterListHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;

public class WriteWordFragment extends BaseGameFragment {

    public TextViewCustom answerView;
    /**
     * Holds the chips on screen: at most 12 distinct lowercase characters, in the order
     * fillLetterChips builds. Distinct open-slot letters found after the first 12 go to
     * restLetters, and the chips are rebuilt from them later.
     */
    public ArrayList chipLetters;
    public ArrayList restLetters;
    public RecyclerView chipsRecycler;
    public LetterAdapter chipsAdapter;
    public FeedbackAnimator feedbackHelper;
    public ImageViewer imageViewer;
    public Animation pulseAnimation;
    public Handler animHandler;
    public Runnable animRunnable;

    /**
     * Starts at -1 and goes up by one for each correct letter. When it equals the chip count and
     * restLetters is not empty, handleLetter refills the chips.
     */
    public int usedIndex = -1;
    /**
     * Result code passed to launchPractice and to the sound-duration calculation. It starts at 1,
     * becomes 0 after too many wrong presses, and becomes 2 when the start button reveals the
     * word, unless it is already 0.
     */
    public int answerGame = 1;
    public int wordLength = 0;
    public String word;
    public boolean uppercaseHint;
    public char[] wordChars;
    /**
     * Has one entry per slot: -1 while the slot is open, and the slot's own index once it is
     * filled. For example, [0, 1, -1, -1] means the first two characters are done.
     */
    public ArrayList letterIndexes;

    public SmartEditText inputEditText;
    public Runnable blinkRunnable;
    public Handler blinkHandler;
    /**
     * pendingText and lastLength let applyTextChange check only the characters added since its
     * previous call.
     */
    public CharSequence pendingText;
    public CharSequence lastText;
    public int lastLength = 0;
    /**
     * Counts wrong presses in a row. A correct letter resets it to 0, and from 2 onward each wrong
     * press highlights the expected chip.
     */
    public int wrongTry = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Picks the layout from the saved layout mode: 1 uses the keyboard layout, and any other
        // value hides the soft keyboard and uses the chip layout. Preferences are read only if the
        // base class has not loaded them yet.
        View view = null;

        if (prefs == null) {
            prefs = AppPreferences.getSettings(getActivity());
            layoutMode = prefs.getLayoutMode();
        }

        if (layoutMode == 1) {
            view = inflater.inflate(R.layout.fragment_write_word_kb, container, false);
        } else {
            if (getActivity() != null) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            view = inflater.inflate(R.layout.fragment_write_word_st, container, false);
        }


        if (AppUtils.isPaidCourse(getActivity(), AppUtils.getSavedLanguageId(getActivity()))) {
            // Passes 1 (View.LAYOUT_DIRECTION_RTL) to lay out the screen right to left when the
            // saved language is a paid course.
            view.setLayoutDirection(1);
        }

        return view;

    }

    @Override
    public void onDestroyView() {
        // Cancels any pending text check so that applyTextChange cannot run against views that are
        // being torn down. The view references below are cleared for the same reason.
        if (blinkHandler != null && blinkRunnable != null) {
            blinkHandler.removeCallbacks(blinkRunnable);
            blinkHandler = null;
            blinkRunnable = null;
        }

        // Removes the pending pulse start and cancels a running pulse on the chip list.
        stopAnimation();
        imageViewer = null;
        feedbackHelper = null;
        chipsAdapter = null;
        chipsRecycler = null;
        answerView = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        new AnalyticsTracker().logScreen(getActivity(), "words_write_word");

        // Takes focus on the root view so it receives the back key. A back key release first
        // closes a full-screen image and only otherwise leaves the game. Every other key event is
        // passed on by returning false.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (imageViewer != null && imageViewer.isFullScreen()) {
                            imageViewer.closeFullScreen();
                        } else {
                            leaveGame();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }

        // In keyboard mode, posts the keyboard event 100 ms after resume.
        postShowKeyboard();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Wraps the lists in LetterListHolder so they can be stored as Serializable. onViewCreated
        // reads back the same key strings, so both places must change together.
        outState.putSerializable("listLetters", new LetterListHolder(chipLetters));
        outState.putSerializable("restListLetters", new LetterListHolder(restLetters));
        outState.putIntegerArrayList("listIndex", letterIndexes);
        outState.putInt("usedIndex", usedIndex);
        outState.putInt("AnswerGame", answerGame);
        outState.putInt("wrongTry", wrongTry);
    }

    /**
     * Order matters here. The word and wordChars must exist before restore or generation, and the
     * chips and indexes must exist before setupViews and before the first redraw of the answer
     * line.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        /* Firebase Performance */
        Trace myTrace = PerformanceTracer.startTrace("WriteWordFragment");
        /* Firebase Performance */

        super.onViewCreated(view, savedInstanceState);

        if (getContext() == null) {
            // The performance trace is stopped on the early return as well as at the end, so it is
            // never left open.
            myTrace.stop();
            return;
        }

        answerView = (TextViewCustom) view.findViewById(R.id.tvAnswer);
        answerView.setTypeface(typeface);

        word = AppUtils.formatFullText(currentItem);

        if (AppUtils.getLanguageId(getContext()) == 58 || AppUtils.getLanguageId(getContext()) == 29) {
            wordChars = word.toCharArray();
        } else {
            wordChars = new char[word.length()];
            for (int i = 0; i < word.length(); i++) {
                if (Character.isLetterOrDigit(word.charAt(i)) ||
                        word.charAt(i) == ' ' ||
                        word.charAt(i) == '\'') {
                    wordChars[i] = word.charAt(i);
                }
            }
        }

        wordLength = countVisibleChars(word);

        if (currentItem != null) {
            imageViewer = view.findViewById(R.id.iwImage);
            // The first argument is false only in game mode 10. Items of type 1 pass a 500 ms
            // value and all other items pass 0.
            imageViewer.loadImage(gameMode != 10, language, gameId, currentItem.getImageId(), currentItem.getType() == 1 ? 500L : 0L);
        }

        new StringBuilder().append(word).append("| ").append(word.length()).append(" ").append(wordLength).append(" ").append(wordChars.length);
        new StringBuilder().append(word).append(" ").append(word.length()).append(" chars");

        // After a restore, the chips and slots come back as they were and no pulse is scheduled.
        // On a fresh start, the indexes are generated, the chips are built from slot 0, and the
        // chip pulse is set to start after 7 seconds unless a press cancels it first.
        if (savedInstanceState != null) {
            LetterListHolder holder = (LetterListHolder) savedInstanceState.getSerializable("listLetters");
            if (holder != null) {
                chipLetters = holder.getLetters();
            }

            holder = (LetterListHolder) savedInstanceState.getSerializable("restListLetters");
            if (holder != null) {
                restLetters = holder.getLetters();
            }

            usedIndex = savedInstanceState.getInt("usedIndex");
            letterIndexes = savedInstanceState.getIntegerArrayList("listIndex");
            answerGame = savedInstanceState.getInt("AnswerGame");
            wrongIndex = savedInstanceState.getInt("wrongIndex");
            wrongTry = savedInstanceState.getInt("wrongTry", 0);
        } else {
            letterIndexes = new LetterIndexGenerator(getContext(), language, gameLevel, gameSubtype).generate(prefs, currentItem);
            fillLetterChips(0);
            startPulse(7000L);
        }

        setupViews(view);
        // With isUserAction false, handleLetter skips all checks and only draws the answer line
        // with the current slots.
        handleLetter(view, ' ', false);


        if (layoutMode == 1) {
            inputEditText = (SmartEditText) view.findViewById(R.id.etGameInput);
            // blinkHandler and blinkRunnable debounce typing: every text change cancels the
            // pending check and posts a new one, so only the latest text is checked.
            blinkHandler = new Handler();
            blinkRunnable = new Runnable() {
                @Override
                public void run() {
                    applyTextChange(lastText);
                }
            };

            if (answerView != null) {
                answerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the answer posts the same event that postShowKeyboard posts.
                        EventBus.getDefault().post(new GameEvent(2, inputEditText));
                    }
                });
            }

            CrashReporter.getInstance().log("frefrer", "showSoftKeyboard");

            inputEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Typed text is ignored once input is disabled.
                    if (isClickable) {
                        lastText = s.subSequence(0, s.length());

                        if (blinkHandler != null && blinkRunnable != null) {
                            blinkHandler.removeCallbacks(blinkRunnable);

                            int time = 1;
                            try {
                                // Checks after 1 ms when the last typed character matches the
                                // expected one at the first open slot, and after 1000 ms
                                // otherwise. If the lookup throws, for example because no slot is
                                // open (index -1) or the text is empty, the delay stays at 1 ms.
                                if (!equalsIgnoreCaseChar(wordChars[findFreeSlot()], s.charAt(s.length() - 1))) {
                                    time = 1000;
                                }
                            } catch (Exception e) {
                            }

                            // Example: the expected letter is 'a' and the player types 'b'. The
                            // check waits one second, and typing again within that second restarts
                            // the wait.
                            blinkHandler.postDelayed(blinkRunnable, time);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }


        /* Firebase Performance */
        myTrace.stop();
        /* Firebase Performance */
    }

    /**
     * Does nothing in chip mode. The 100 ms delay posts the event after the view has resumed and
     * taken focus.
     */
    private void postShowKeyboard() {
        if (layoutMode == 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new GameEvent(2, inputEditText));
                }
            }, 100L);
        }
    }


    /**
     * The first call takes the whole text. Later calls take only what was appended since the last
     * length, so each character is checked once. If the text got shorter, nothing new is checked.
     */
    private void applyTextChange(CharSequence s) {
        try {
            if (pendingText == null) {
                pendingText = s.subSequence(0, s.length());
            } else {
                // Example: a first call with "ca" checks "ca" and sets lastLength to 2. A call
                // with "cat" then checks only subSequence(2, 3), "t". If the text shrinks to "c",
                // min(2, 1) = 1 gives an empty sequence.
                pendingText = s.subSequence(Math.min(lastLength, s.length()), s.length());
            }

            lastLength = s.length();

            if (pendingText != null && pendingText.length() > 0) {
                for (int i = 0; i < pendingText.length(); i++) {
                    // Spaces are skipped and never counted as a press.
                    if (pendingText.subSequence(i, i + 1).charAt(0) != ' ') {
                        if (checkTypedChar(pendingText.subSequence(i, i + 1))) {
                            if (answerView != null) {
                                // A correct character restores the normal answer color, which
                                // flashTextColor may have changed after a wrong key.
                                answerView.setTextColor(ContextCompat.getColor(getContext(), ColorRes.answerText));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Submits the last character of s as a user press and stops the chip pulse first. Returns
     * false when input is disabled or anything throws, and otherwise returns whether the letter
     * was accepted.
     */
    private boolean checkTypedChar(CharSequence s) {
        if (isClickable) {
            try {
                String pressedKey = s.toString();
                char symbol = pressedKey.substring(pressedKey.length() - 1).charAt(0);

                stopAnimation();

                return handleLetter(null, symbol, true);

            } catch (Exception ex) {
                return false;
            }
        }
        return false;
    }

    /**
     * Delivered on the main thread. Only a value of 1 ends the round.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ValueHolder event) {
        if (event != null && event.getValue() == 1) {
            resetAfterFailure();
        }
    }

    /**
     * Shows the whole word, leaves answerGame at 0, and disables input before startRound. Because
     * isClickable becomes false, a second event does nothing.
     */
    private void resetAfterFailure() {
        if (isClickable) {
            stopAnimation();

            answerView.setText(AppUtils.fromHtml(word));

            answerGame = (answerGame == 0) ? 0 : 0;
            isClickable = false;

            setAnswerState(answerGame);
            startRound();
        }
    }

    /**
     * Finds the first chip whose lowercase form matches the character at the first open slot and
     * highlights it with highlightItem. Only chips whose position is below the recycler's attached
     * child count can be found. The search stops at the first match, and nothing happens in game
     * mode 11 or when no slot is open.
     */
    private void highlightLetter(TextViewCustom tv, boolean penalty) {
        if (gameMode != 11) {
            int index = findFreeSlot();
            if (index >= 0 && index < wordLength) {
                char nextCh = Character.toLowerCase(wordChars[findFreeSlot()]);
                for (int i = 0; i < chipLetters.size(); i++) {
                    if (Character.toLowerCase((Character) chipLetters.get(i)) == nextCh) {
                        if (chipsRecycler != null && i < chipsRecycler.getChildCount()) {
                            RecyclerView.ViewHolder holder = chipsRecycler.getChildViewHolder(chipsRecycler.getChildAt(i));
                            if (holder != null) {
                                highlightItem(holder.itemView, tv, penalty);
                                stopAnimation();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    private ArrayList loadUpperCaseLetters() {
        // Reads one string of letters for the language id held in gameSubtype.
        String SQL = "Select UpCase from Languages where LanguageID = " + gameSubtype;

        ArrayList letters = new ArrayList();

        Cursor cursor;
        AppDatabase db = AppDatabase.getInstance(getActivity());
        cursor = db.query(SQL);

        // Each character of the first row's string becomes one list entry, and the list is
        // shuffled so that the padding chips picked later differ between runs. Returns null when
        // the query returns no rows.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getString(0).length(); i++) {
                letters.add(cursor.getString(0).charAt(i));
            }

            cursor.close();
            Collections.shuffle(letters);
        } else {
            letters = null;
        }

        return letters;
    }

    /**
     * Returns the index of the first open slot, or -1 when every slot is filled. For example, [0,
     * 1, -1, -1] gives 2.
     */
    private int findFreeSlot() {
        int i = 0;

        for (i = 0; i < letterIndexes.size(); i++) {
            if ((int) letterIndexes.get(i) == -1) {
                return i;
            }
        }

        return -1;
    }

    private void setupViews(View view) {
        if (getContext() == null) {
            return;
        }

        // The chip list and the feedback animator exist only in chip mode, so code using them must
        // check for null in keyboard mode.
        if (layoutMode == 0) {
            chipsRecycler = (RecyclerView) view.findViewById(R.id.rvFeedbackChips);
            RelativeLayout rel = (RelativeLayout) view.findViewById(R.id.gameContainer);
            feedbackHelper = new FeedbackAnimator(getContext(), rel);
        }

        TextView tvTranslition = (TextViewCustom) view.findViewById(R.id.gameTranslitionTxt);
        tvTranslition.setTypeface(typeface);
        // The transliteration line stays empty for similar languages.
        tvTranslition.setText(AppUtils.isSimilarLanguage(getContext()) ? "" : AppUtils.getFullText(currentItem));

        ImageView btnStart = (ImageView) view.findViewById(R.id.cbGameStart);
        if (gameMode == 11) {
            btnStart.setVisibility(View.INVISIBLE);
        } else {
            AlphaTouchListener alphaTouch = new AlphaTouchListener(btnStart, true);
            alphaTouch.setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    // When input is enabled and hasCharacter(213) returns true, the start button
                    // reveals the word and ends the round. The filter always returns false.
                    if (isClickable && hasCharacter(213)) {
                        stopAnimation();

                        answerView.setText(AppUtils.fromHtml(word));

                        answerGame = (answerGame == 0) ? 0 : 2;
                        isClickable = false;

                        setAnswerState(answerGame);
                        startRound();
                    }

                    return false;
                }
            });
        }

        int index = findFreeSlot();

        // Sets the initial case from the character at the first open slot, or from slot 0 when
        // every slot is filled. The check keeps the index inside wordLength before wordChars is
        // read.
        if (wordChars != null && (index != -1 ? wordLength > index : wordLength > 0)) {
            setUppercaseState(view, Character.isUpperCase(wordChars[index != -1 ? index : 0]));
        }
    }

    /**
     * Builds the chip set from open slots at positions letterlength and later. Each distinct
     * character (compared ignoring case) is added in lowercase, up to 12. The list is padded with
     * letters from loadUpperCaseLetters that are not yet present, then sorted and arranged into
     * chip order. Returns true in every case, including when the fragment is detached.
     */
    private boolean fillLetterChips(int letterlength) {
        if (getContext() == null) {
            return true;
        }

        ArrayList localLetters = loadUpperCaseLetters();
        new StringBuilder().append("localWord ").append(word).append(" ").append(localLetters != null ? localLetters.size() : 0).append(" ").append(letterlength).append(" ").append(wordLength).append(" ").append(letterIndexes.size());
        CrashReporter.getInstance().log("WriteWord", "localWord " + word + " " + (localLetters != null ? localLetters.size() : 0));

        boolean add = true;
        ArrayList charactersUnsorted = new ArrayList();
        restLetters = new ArrayList();

        // Example: "banana" with every slot open yields b, a, n. Repeated letters are skipped by
        // the case-insensitive check.
        for (int i = letterlength; i < wordLength; i++) {
            if ((int) letterIndexes.get(i) == -1) {
                char symbol = wordChars[i];

                add = true;
                if (!charactersUnsorted.isEmpty()) {
                    for (int t = 0; t < charactersUnsorted.size(); t++) {
                        if (equalsIgnoreCaseChar((Character) charactersUnsorted.get(t), symbol)) {
                            add = false;
                            break;
                        }
                    }
                }

                if (add) {
                    if (Character.isUpperCase(symbol)) {
                        symbol = Character.toLowerCase(symbol);
                    }

                    // Distinct characters past the twelfth are held in restLetters for a later
                    // refill.
                    if (charactersUnsorted.size() < 12) {
                        charactersUnsorted.add(symbol);
                    } else {
                        restLetters.add(symbol);
                    }
                }
            }
        }

        new StringBuilder().append("lettersSize ").append(charactersUnsorted.size());
        CrashReporter.getInstance().log("WriteWord", "lettersSize " + charactersUnsorted.size());

        if (charactersUnsorted.size() < 12 && localLetters != null) {
            for (int i = 0; i < localLetters.size(); i++) {

                if (charactersUnsorted.size() >= 12) {
                    break;
                }

                // When no open letters were found, no padding is added.
                if (charactersUnsorted.isEmpty()) {
                    break;
                }

                boolean contains = false;

                for (int t = 0; t < charactersUnsorted.size(); t++) {
                    if (equalsIgnoreCaseChar((Character) charactersUnsorted.get(t), (Character) localLetters.get(i))) {
                        contains = true;
                        break;
                    }
                }

                char second = (Character) localLetters.get(i);
                if (!contains) {
                    charactersUnsorted.add(Character.isUpperCase(second) ? Character.toLowerCase(second) : second);
                }

                CrashReporter.getInstance().log("WriteWord", "2.letter: " + second);
            }
        }

        ArrayList characters = AppUtils.sortCharacters(getContext(), charactersUnsorted);
        charactersUnsorted = characters;

        chipLetters = new ArrayList();
        int index = 0;

        // Chips are taken in the order 0-2, 6-8, 3-5, 9-11
        int line = 3;
        // Example: 12 sorted letters a to l give the chips a b c g h i d e f j k l. Five letters a
        // to e give a b c d e, because the index checks skip missing positions.
        for (int i = 0; i < line; i++) {
            if (index < charactersUnsorted.size()) {
                chipLetters.add((Character) charactersUnsorted.get(index));
            }
            index++;
        }

        for (int i = 6; i < 9; i++) {
            if (i < charactersUnsorted.size()) {
                chipLetters.add((Character) charactersUnsorted.get(i));
            }
        }

        for (int i = line; i < 6; i++) {
            if (i < charactersUnsorted.size()) {
                chipLetters.add((Character) charactersUnsorted.get(i));
            }
        }

        for (int i = 9; i < 12; i++) {
            if (i < charactersUnsorted.size()) {
                chipLetters.add((Character) charactersUnsorted.get(i));
            }
        }

        return true;
    }

    private void setUppercaseState(View view, final boolean isUppercase) {
        CrashReporter.getInstance().log("fnovjnlkdfl", "isUppercase: " + isUppercase);

        // Stored so that isLowerCaseAt and isUpperCaseAt can tell when the next slot needs the
        // other case.
        uppercaseHint = isUppercase;

        if (layoutMode == 0) {
            if (chipsRecycler != null) {
                // The listener waits for the next layout so the column width can be measured. It
                // then removes itself, so each call of this method builds exactly one new adapter
                // and layout manager.
                chipsRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (chipsRecycler != null && getContext() != null) {
                            chipsRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            int chipWidth = AppUtils.getColumnWidth(getContext(), chipsRecycler);

                            // The case flag is passed to the adapter along with the current chips
                            // and the measured width.
                            chipsAdapter = new LetterAdapter(getContext(), chipLetters, chipWidth, isUppercase);
                            chipsRecycler.setAdapter(chipsAdapter);

                            ChipsLayoutManager lManager = ChipsLayoutManager.newBuilder(getContext())
                                    .b(1)
                                    .g(true)
                                    .d(6)
                                    .setGravityResolver(new IChildGravityResolver() {
                                        @Override
                                        public int getItemGravity(int i) {
                                            return 1;
                                        }
                                    })
                                    .e(1)
                                    .f(6)
                                    .h(true)
                                    .build();

                            chipsRecycler.setLayoutManager(lManager);
                            chipsAdapter.setListener(new LetterAdapter.OnPressListener() {
                                @Override
                                public void onPressChanged(View view, int i, int i1) {
                                    // When the first argument is 0, press feedback is shown and
                                    // the pulse stops. When it is 1, the chip at the position
                                    // given by the third argument is submitted as a letter.
                                    if (isClickable) {
                                        if (i == 0) {
                                            feedbackHelper.showFeedback(view, i, 1);
                                            stopAnimation();
                                        }

                                        if (i == 1) {
                                            handleLetter(view, (Character) chipLetters.get(i1), true);
                                        }
                                    }
                                }
                            });

                            // Hint blinker
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    TextViewCustom textview = (TextViewCustom) view.findViewById(R.id.gameTranslitionTxt);
                                    highlightLetter(textview, true);
                                }
                            }, 1000L);
                        }
                    }
                });
            }
        }
    }

    /**
     * True when the chips are in uppercase but the slot holds a lowercase character, which tells
     * handleLetter to switch the chips to lowercase.
     */
    private boolean isLowerCaseAt(int index) {
        return uppercaseHint && Character.isLowerCase(wordChars[index]);
    }

    private boolean isUpperCaseAt(int index) {
        return !uppercaseHint && Character.isUpperCase(wordChars[index]);
    }

    /**
     * Lazily creates the handler and runnable. The runnable shrinks the chip list to 98% around
     * its centre and back again, with each half taking 200 ms, repeating until cancelled.
     * stopAnimation clears the handler, so a later call creates a new one.
     */
    private void startPulse(long delay) {
        if (animHandler == null) {
            animHandler = new Handler();
        }

        if (animRunnable == null) {
            animRunnable = new Runnable() {
                @Override
                public void run() {
                    if (chipsRecycler != null) {
                        pulseAnimation = new ScaleAnimation(1.0f, 0.98f, 1.0f, 0.98f,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f
                        );
                        pulseAnimation.setDuration(200);
                        pulseAnimation.setRepeatCount(Animation.INFINITE);
                        pulseAnimation.setRepeatMode(Animation.REVERSE);
                        pulseAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                        chipsRecycler.startAnimation(pulseAnimation);
                    }
                }
            };
        }

        animHandler.postDelayed(animRunnable, delay);
    }

    private void stopAnimation() {
        if (pulseAnimation != null) {
            pulseAnimation.cancel();
            pulseAnimation.reset();
        }
        if (animHandler != null) {
            // Removes a pulse that has not started yet. The handler is dropped as well.
            animHandler.removeCallbacks(animRunnable);
            animHandler = null;
        }
    }

    /**
     * Checks the pressed character, ignoring case, against the first open slot. A match fills that
     * slot, resets wrongTry, and either ends the round when no open slot remains or refreshes the
     * chips and their case. A miss raises wrongTry and wrongIndex, shows error feedback, and may
     * set answerGame to 0.
     */
    private boolean handleLetter(View view, char pressed, boolean isUserAction) {
        boolean processed = false;
        final int key = findFreeSlot();

        if (isUserAction) {
            if (equalsIgnoreCaseChar(wordChars[key], pressed)) {
                setAnswerState(1);

                if (feedbackHelper != null) {
                    feedbackHelper.showFeedback(view, 1, 2);
                }

                wrongTry = 0;
                usedIndex++;
                processed = true;
                // Marks the slot as filled by storing its own index, which is what findFreeSlot
                // and updateAnswerView test against -1.
                letterIndexes.set(key, key);

                int index = findFreeSlot();

                if (index == -1) {
                    isClickable = false;
                    startRound();
                } else {
                    if (usedIndex == chipLetters.size() && restLetters.size() > 0) {
                        // Rebuilds the chips starting at the slot just filled. That slot is no
                        // longer -1, so only the remaining open letters are collected.
                        if (fillLetterChips(key)) {
                            setUppercaseState(view, Character.isUpperCase(wordChars[key]));
                        }
                    }

                    if (isLowerCaseAt(index)) {
                        setUppercaseState(view, false);
                    } else if (isUpperCaseAt(index)) {
                        setUppercaseState(view, true);
                    }
                }

            } else {

                wrongTry++;

                if (wrongTry >= 2) {
                    // From the second wrong press in a row, points the player to the correct chip.
                    highlightLetter(null, false);
                }

                if (feedbackHelper != null) {
                    feedbackHelper.showFeedback(view, 1, 3);
                }

                if (layoutMode == 1 && answerView != null) {
                    flashTextColor(answerView);
                }

                wrongIndex++;
                // Once wrongIndex passes 1, or on any miss in a one-letter word, the result drops
                // to 0. Correct letters do not reset wrongIndex.
                if (wrongIndex > 1 || wordLength == 1) {
                    answerGame = 0;
                }

                ((wpActivity) activityRef.get()).restartSound(0);
            }
        }
        // Runs on every call, including the non-user call from onViewCreated, so the answer line
        // always shows the current slots.
        updateAnswerView();
        return processed;
    }

    /**
     * Example: wordChars "a b" with slots [0, 1, -1] produces "a&nbsp;" followed by an underscore
     * in the theme color. With slots [0, -1, -1], the second underscore is plain.
     */
    private void updateAnswerView() {
        CrashReporter.getInstance().log("fnovjnlkdfl", "showResult");

        String anw = "";
        boolean first = true;
        int underline = 0;

        // The first open slot is drawn in the theme color and later ones as plain underscores.
        // Filled slots show their character, with a space rendered as &nbsp; so HTML keeps it.
        for (; underline < letterIndexes.size(); underline++) {
            if (((Integer) letterIndexes.get(underline)).intValue() == -1) {
                if (first) {
                    anw += "<font color='" + AppUtils.getThemeColor(getContext()) + "'>_</font>";
                    first = false;
                } else {
                    anw += "_";
                }
            } else {
                anw += (wordChars[underline] == ' ') ? "&nbsp;" : wordChars[underline];
            }
        }

        answerView.setTextHtml(anw);
    }

    private void startRound() {
        // Reports the result, then starts the item's media with a 500 ms value. The next item is
        // scheduled after a duration computed from that session and answerGame. Requires the
        // activity reference to hold a wpActivity.
        launchPractice(circleGameId, gameId, currentItem.getWordId(), answerGame);
        ((wpActivity) activityRef.get()).restartSound(1);

        long elapsed = ((wpActivity) activityRef.get()).startTimedSession(language, currentItem.getMediaId(), false, 500L).getDuration();
        long duration = AppUtils.computeSoundDuration(getContext(), elapsed, null, answerGame);
        scheduleNext(duration);
    }
}
