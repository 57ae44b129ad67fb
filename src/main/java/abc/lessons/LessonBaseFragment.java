/*
 * Holds the state and answer flow shared by every alphabet lesson screen, together with the
 * serializable lesson model the screens pass along. The lesson arrives in the arguments and is
 * read in onCreate. answerEnabled, wrongAnswers and hintsUsed are saved and restored across
 * recreation, while leaving is reset whenever a view is created. A subclass reports answers
 * through onCorrectAnswer and onWrongAnswer, which forward the current item to the host activity,
 * then calls scheduleNext, which sets leaving so isReady turns false. Delayed work goes on
 * handler, and onDestroyView clears it together with the hint counter view.
 */
package abc.lessons;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norvotix.R;
import com.norvotix.activities.baseGames.AbcActivity;

import java.io.Serializable;
import java.util.ArrayList;

import app.integrity.SoundPlayer;

/**
 * Base of the alphabet lesson screens AbcActivity shows one after another (VowelConsonantFragment
 * ...). The lesson comes in the arguments ({@link #ARG_LESSON}: a LessonData whose current item is
 * this screen's letter). A screen asks the answer, shows it on the tapped button (showAnswerState),
 * reports it (onCorrectAnswer with score 1 for a right first answer, 2 when the answer was shown
 * by the next button; onWrongAnswer) and moves on with scheduleNext. answerEnabled stays true
 * until the right answer; isReady is false once the screen is leaving. hintManager plays the
 * letter's sound (the help button), lessonViewHelper binds the parts every lesson screen shares.
 */
public abstract class LessonBaseFragment extends Fragment {

    /**
     * The Bundle key onCreate reads the lesson from; the LessonData must be stored there as a
     * Serializable.
     */
    public static final String ARG_LESSON = "lessonData";
    public static final String CORRECT_TAG = "alphabet_correct_btn";
    /** How long a wrong answer stays marked on its button. */
    public static final long WRONG_STATE_MS = 700;

    public LessonData lessonData;
    /**
     * Both helpers hold this fragment and reach the host through it. They are created with the
     * fragment, before it is attached, so they must not touch the activity in their constructors.
     */
    public HintManager hintManager = new HintManager(this);
    public LessonViewHelper lessonViewHelper = new LessonViewHelper(this);
    /**
     * This class only saves and restores answerEnabled; nothing here sets it to false.
     */
    public boolean answerEnabled = true;
    /**
     * Set by scheduleNext and cleared in onViewCreated, so a screen whose view is re-created takes
     * answers again.
     */
    public boolean leaving;
    public int wrongAnswers;
    public View correctButton;
    /**
     * Bound to the main looper, so the delayed background resets run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /** The host, or null when the screen is not in an AbcActivity. */
    public AbcActivity getLessonActivity() {
        // When this is null, the answer, hint and view calls below skip the host entirely.
        return getActivity() instanceof AbcActivity ? (AbcActivity) getActivity() : null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments lessonData stays null, and isReady is then false for the whole
            // screen.
            lessonData = (LessonData) getArguments().getSerializable(ARG_LESSON);
        }
        if (savedInstanceState != null) {
            // A missing flag defaults to true, so a fresh or incomplete state still takes answers.
            answerEnabled = savedInstanceState.getBoolean("answerEnabled", true);
            wrongAnswers = savedInstanceState.getInt("wrongAnswers");
            hintManager.hintsUsed = savedInstanceState.getInt("hintsUsed");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("answerEnabled", answerEnabled);
        outState.putInt("wrongAnswers", wrongAnswers);
        outState.putInt("hintsUsed", hintManager.hintsUsed);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leaving = false;
    }

    @Override
    public void onDestroyView() {
        // Dropping every pending callback stops a wrong-state reset from setting a background on a
        // button whose view is being destroyed. Clearing counterView stops showCount from writing
        // to a detached view.
        handler.removeCallbacksAndMessages(null);
        hintManager.counterView = null;
        super.onDestroyView();
    }

    /** Answers are taken while the screen is shown and not yet moving on. */
    public boolean isReady() {
        // Every condition must hold; a screen that is detached, leaving, hosted outside
        // AbcActivity, finishing or without a current letter takes no answers.
        return isAdded() && !leaving && getLessonActivity() != null && !getLessonActivity().isFinishing() && lessonData != null && lessonData.getCurrent() != null;
    }

    /** Remembers the button holding the right answer (the tutorial hand and the next button use it). */
    public void markCorrectButton(View button, boolean correct) {
        if (correct) {
            // Only one button is remembered, and a newly marked one replaces it. The tag is set
            // here but not cleared when a button is unmarked.
            correctButton = button;
            button.setTag(CORRECT_TAG);
        } else if (correctButton == button) {
            correctButton = null;
        }
    }

    /**
     * Shows an answer on its button with the state background; unless keep, a wrong state goes back
     * to the normal background after WRONG_STATE_MS.
     */
    public void showAnswerState(final View button, final int normalBackground, int stateBackground, boolean keep) {
        if (button == null) return;
        button.setBackgroundResource(stateBackground);
        // Only the wrong background reverts, and keep leaves even that one in place; a wrong tap
        // shows the wrong background for 700 ms, then the normal one.
        if (!keep && stateBackground == R.drawable.answer_button_wrong) {
            handler.postDelayed(() -> button.setBackgroundResource(normalBackground), WRONG_STATE_MS);
        }
    }

    /**
     * The host receives the current item, the score and the wrong answers so far: a clean first
     * try reports true, score 1 and 0 wrong answers.
     */
    public void onCorrectAnswer(int itemId, int score) {
        AbcActivity host = getLessonActivity();
        if (host != null && lessonData != null) {
            host.onLessonAnswer(lessonData.getCurrent(), true, score, wrongAnswers);
        }
    }

    public void onWrongAnswer(int itemId) {
        // The counter is raised before reporting, so the first wrong answer reaches the host as 1.
        wrongAnswers++;
        AbcActivity host = getLessonActivity();
        if (host != null && lessonData != null) {
            host.onLessonAnswer(lessonData.getCurrent(), false, 0, wrongAnswers);
        }
    }

    /** Moves on to the next lesson screen after delayMs; later answers are not taken. */
    public void scheduleNext(int delayMs) {
        // The guard makes this run once per view: a second call before the next view is created
        // does nothing.
        if (leaving) return;
        leaving = true;
        AbcActivity host = getLessonActivity();
        if (host != null) {
            host.goToPosition(-1, delayMs);
        }
    }

    // ----- lesson content -----

    /** The letters of one lesson and the one being asked (index). */
    public static class LessonData implements Serializable {
        public final ArrayList<LessonItem> items;
        public int index;

        public LessonData(ArrayList<LessonItem> items, int index) {
            // A null list becomes an empty one, so size and getCurrent never meet null.
            this.items = items != null ? items : new ArrayList<>();
            this.index = index;
        }

        public LessonItem getCurrent() {
            // An out-of-range index, including -1, gives null instead of throwing.
            return index >= 0 && index < items.size() ? items.get(index) : null;
        }

        public ArrayList<LessonItem> getItems() {
            return items;
        }

        public int getIndex() {
            return index;
        }

        public int size() {
            return items.size();
        }

        /** The same lesson with another letter asked. */
        public LessonData at(int position) {
            // The new LessonData shares the same list object rather than a copy, so a change to
            // items shows through both.
            return new LessonData(items, position);
        }
    }

    /**
     * One letter of a lesson: its MediaID (sound "l_" + id, SVG files, progress TopicID), upper
     * and lower case, its type ("vowel" or "cons") and its example words (progress SubtopicIDs).
     */
    public static class LessonItem implements Serializable {
        public final int id;
        public final String letter;
        public final String lowerCase;
        public final String type;
        public final ArrayList<Integer> childIds;

        public LessonItem(int id, String letter, String lowerCase, String type, ArrayList<Integer> childIds) {
            this.id = id;
            // Null strings become "" so getTitle and isVowel always work on text.
            this.letter = letter != null ? letter : "";
            this.lowerCase = lowerCase != null ? lowerCase : "";
            this.type = type != null ? type : "";
            this.childIds = childIds != null ? childIds : new ArrayList<>();
        }

        public int getId() {
            return id;
        }

        public String getLetter() {
            return letter;
        }

        public String getLowerCase() {
            return lowerCase;
        }

        public String getType() {
            return type;
        }

        public boolean isVowel() {
            // Only "vowel", in any case, counts as a vowel; "cons", "" and any other value read as
            // a consonant.
            return "vowel".equalsIgnoreCase(type);
        }

        public ArrayList<Integer> getChildIds() {
            return childIds;
        }

        /** Upper and lower case together, as the course map names the letter ("Aa"). */
        public String getTitle() {
            // "B" and "b" give "Bb".
            return letter + lowerCase;
        }
    }

    /**
     * Plays the letter's sound for the help button and the first hint; a hint asked for (no
     * delay) is counted and shown in the hint counter.
     */
    public static class HintManager {
        public final LessonBaseFragment fragment;
        public int hintsUsed;
        public TextView counterView;

        public HintManager(LessonBaseFragment fragment) {
            this.fragment = fragment;
        }

        public SoundPlayer updateHint(int itemId, long delayMs) {
            // Only a call with delayMs 0 counts as a hint asked for; a delayed play is neither
            // counted nor shown.
            if (delayMs == 0) {
                hintsUsed++;
                showCount();
            }
            AbcActivity host = fragment.getLessonActivity();
            if (host != null) {
                return host.startLessonSession(itemId, delayMs);
            }
            // Outside an AbcActivity a fresh SoundPlayer is returned; requireContext throws when
            // the fragment is not attached.
            return new SoundPlayer(fragment.requireContext());
        }

        public void showCount() {
            if (counterView != null) counterView.setText(String.valueOf(hintsUsed));
        }
    }

    /** Binds what every lesson screen shows: the letter in the toolbar, the progress, the hint counter. */
    public static class LessonViewHelper {
        public final LessonBaseFragment fragment;

        public LessonViewHelper(LessonBaseFragment fragment) {
            this.fragment = fragment;
        }

        public void setup(Context context, View root, LessonItem item) {
            if (root == null || item == null) return;
            // The root is tagged with the letter's id, so letter 41 gives "lesson_41".
            root.setTag("lesson_" + item.getId());
            fragment.hintManager.counterView = root.findViewById(R.id.tv_hint_count);
            fragment.hintManager.showCount();
            AbcActivity host = fragment.getLessonActivity();
            if (host != null && fragment.lessonData != null) {
                host.setTitle(item.getTitle(), false);
                // The bar shows index over size: index 2 of 8 letters gives 0.25, counting only
                // the letters before this one. An empty lesson gives 0 instead of the NaN that 0/0
                // would produce.
                host.animateProgress(true, fragment.lessonData.size() == 0 ? 0f : (float) fragment.lessonData.getIndex() / fragment.lessonData.size());
            }
        }
    }
}
