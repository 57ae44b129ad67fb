/*
 * Runs one letter's lesson as a row of lesson screens, each swapped into baseContainer. onCreate
 * restores or builds lessonData, position and scores; a rule is handed to RulesActivity before any
 * screen is shown. showItem puts the screen for an index in place, and the screen reports back
 * through onLessonAnswer. goToPosition then moves on through the main-thread handler until
 * finishLesson ends the lesson. The progress bar, the restart bundle and the navigation all read
 * scores and position, and onDestroy clears the handler so no delayed move runs afterwards.
 */
package com.norvotix.activities.baseGames;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.norvotix.R;
import com.norvotix.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;

import abc.AlphabetRepository;
import abc.lessons.LessonBaseFragment;
import abc.lessons.VowelConsonantFragment;
import actions.BackKeyEvent;

/**
 * The alphabet lesson of one letter, opened from the letters row of the course map (course 1,
 * gameTypeFlag 1, request 777): extras TopicID = the letters topic, SubtopicID = the letter's
 * MediaID, TopicTitleGame / SubtopicTitleGame, colorTheme (read by AbstractActivity). The letter
 * comes from AlphabetRepository; its lesson screens (VowelConsonantFragment) are shown one after
 * another in baseContainer, each reporting its answer to onLessonAnswer. A right answer records the
 * letter's progress in progressAbc at once (1 for a right first answer, 0.5 when it had wrong tries
 * or was shown by the next button; the better value is kept) and tells the course map; past the
 * last screen (goToPosition(-1, ..)) the activity finishes with RESULT_OK. A rule opened here
 * (the course map opens every row with flag 1 for some interface languages) is handed over to
 * RulesActivity with the same extras and request.
 */
public class AbcActivity extends AbstractActivity {

    /**
     * Fragment tag prefix; each screen's tag is this prefix followed by its index.
     */
    public static final String TAG_LESSON = "abc_lesson_";
    /** Toolbar of the lesson screens (toolbar_lesson). */
    public static final int LESSON_TOOLBAR = 10;

    public AlphabetRepository repository;
    /**
     * Must be set before showItem or goToPosition run; it comes from the saved bundle or from
     * subtopicId in onCreate.
     */
    public LessonBaseFragment.LessonData lessonData;
    /**
     * Index of the screen shown; goToPosition(-1, ..) steps on from it.
     */
    public int position;
    /** Best progress reached per lesson item this session, -1 while unanswered. */
    public float[] scores;
    public boolean tutorialAlphabet;
    /**
     * Main-looper handler for the delayed screen changes, so they run on the UI thread and can all
     * be dropped in onDestroy.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repository = new AlphabetRepository(this, languageCode);
        if (getIntent() != null && getIntent().getExtras() != null) {
            // getBoolean gives false when the extra is missing.
            tutorialAlphabet = getIntent().getExtras().getBoolean("tutorialAlphabet");
        }

        // A restart keeps the lesson, position and scores, so a restored lesson is never rebuilt
        // or sent to the rules screen again.
        if (savedInstanceState != null) {
            lessonData = (LessonBaseFragment.LessonData) savedInstanceState.getSerializable("abcLesson");
            position = savedInstanceState.getInt("abcPosition");
            scores = savedInstanceState.getFloatArray("abcScores");
        }
        if (lessonData == null) {
            // Only a fresh start checks the type: a rule id goes to RulesActivity and this
            // activity returns without a toolbar or screen.
            if (repository.getTypeId(subtopicId) == AlphabetRepository.TYPE_RULE) {
                openRules();
                return;
            }
            lessonData = buildLesson(subtopicId);
            position = 0;
        }
        // scores must match the lesson length for the index checks in onLessonAnswer to hold; a
        // missing or mismatched array is reset with every item at -1.
        if (scores == null || scores.length != lessonData.size()) {
            scores = new float[lessonData.size()];
            Arrays.fill(scores, -1f);
        }

        // The letter's title is preferred; a missing or empty one falls back to the topic title.
        showToolbar(1, LESSON_TOOLBAR, subtopicTitle != null && !subtopicTitle.isEmpty() ? subtopicTitle : topicTitle, false);

        // A letter that could not be loaded leaves an empty lesson, which closes at once rather
        // than show nothing.
        if (lessonData.size() == 0) {
            finishWithTransition();
            return;
        }
        // After a restart the fragment manager brings the shown lesson screen back itself.
        if (savedInstanceState == null) {
            showItem(position, false);
        }
    }

    /** The lesson of a letter: the letter itself. */
    public LessonBaseFragment.LessonData buildLesson(int letterId) {
        ArrayList<LessonBaseFragment.LessonItem> items = new ArrayList<>();
        // A letter the repository cannot load gives null and is left out, so the lesson can be
        // empty.
        LessonBaseFragment.LessonItem item = repository.loadLessonItem(letterId);
        if (item != null) {
            items.add(item);
        }
        return new LessonBaseFragment.LessonData(items, 0);
    }

    public final void openRules() {
        Intent intent = new Intent(this, RulesActivity.class);
        if (getIntent() != null && getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        // Only the flag is switched to rules; all other extras go on as received.
        intent.putExtra("gameTypeFlag", 2);
        // FLAG_ACTIVITY_FORWARD_RESULT passes RulesActivity's result straight to whoever started
        // this activity, which finishes right after starting it.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    /** The lesson screen of an item. */
    public Fragment createLessonFragment(LessonBaseFragment.LessonItem item) {
        return new VowelConsonantFragment();
    }

    public final void showItem(int index, boolean animate) {
        // Out-of-range indexes and a finishing activity are ignored, so goToPosition may call this
        // freely.
        if (isFinishing() || index < 0 || index >= lessonData.size()) return;
        position = index;
        LessonBaseFragment.LessonItem item = lessonData.getItems().get(index);
        Fragment fragment = createLessonFragment(item);
        Bundle args = new Bundle();
        args.putSerializable(LessonBaseFragment.ARG_LESSON, lessonData.at(index));
        args.putInt("AppID", 1);
        args.putInt("Position", index);
        fragment.setArguments(args);
        currentFragment = fragment;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            // Right-to-left layouts get the backward pair of animations, the others the forward
            // pair.
            transaction.setCustomAnimations(AppUtils.isRtl(this) ? R.anim.enter_backward : R.anim.enter_forward,
                    AppUtils.isRtl(this) ? R.anim.exit_backward : R.anim.exit_forward);
        }
        // commitAllowingStateLoss lets a delayed move from goToPosition run even after the state
        // was saved, though that change is then not kept.
        transaction.replace(R.id.baseContainer, fragment, TAG_LESSON + index).commitAllowingStateLoss();
    }

    /**
     * An answer of the lesson screen: a right one plays the right sound, gives a flower and records
     * the letter's progress; a wrong one plays the wrong sound.
     */
    public void onLessonAnswer(LessonBaseFragment.LessonItem item, boolean correct, int score, int wrongAnswers) {
        if (item == null) return;
        if (!correct) {
            if (gameInfo != null) restartSound(0);
            return;
        }
        if (gameInfo != null) restartSound(1);
        // E.g. score 1 with no wrong tries gives 1; score 1 after two wrong tries, or any other
        // score, gives 0.5.
        float progress = score == 1 && wrongAnswers == 0 ? 1f : 0.5f;
        // indexOf relies on the item's equals; an item not found is taken to be the current
        // position.
        int index = lessonData.getItems().indexOf(item);
        if (index < 0) index = position;
        if (index >= 0 && index < scores.length) {
            // Math.max keeps the best value: a 1 is never lowered by a later 0.5, and the starting
            // -1 is always replaced.
            scores[index] = Math.max(scores[index], progress);
        }
        if (progress == 1f) {
            // A flower is given only for a full 1.
            addFlowers(1);
        }
        refreshCounters(1, LESSON_TOOLBAR, true);
        // The repository gets this answer's progress, not the best value kept in scores.
        repository.saveLetterProgress(item, progress);
        repository.notifyProgress(repository.getParentId(item.getId()));
    }

    /** Progress of the lesson so far: answered items over all items. */
    public float getLessonProgress() {
        if (scores == null || scores.length == 0) return 0f;
        int answered = 0;
        for (float score : scores) {
            if (score >= 0) answered++;
        }
        // E.g. three items with scores {1, -1, 0.5} give 2/3; an answered item always counts,
        // whatever its value.
        return (float) answered / scores.length;
    }

    /**
     * Goes to a lesson screen after delayMs; -1 is the one after the current screen. Past the last
     * screen the lesson ends.
     */
    public void goToPosition(final int target, long delayMs) {
        handler.postDelayed(() -> {
            if (isFinishing()) return;
            // E.g. with one item and position 0, target -1 gives next 1, which equals the size and
            // ends the lesson.
            int next = target < 0 ? position + 1 : target;
            if (next < lessonData.size()) {
                animateProgress(true, getLessonProgress());
                showItem(next, true);
            } else {
                finishLesson();
            }
        }, Math.max(0L, delayMs));
    }

    /** Same as goToPosition (the end screens call it with an int delay). */
    public void goToPage(int target, int delayMs) {
        goToPosition(target, delayMs);
    }

    public void finishLesson() {
        animateProgress(false, getLessonProgress());
        // RESULT_OK is set only here, after the last screen; back and the toolbar's back button
        // finish without it.
        setResult(RESULT_OK);
        finishWithTransition();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard keeps a repeated onStart from registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Drops pending goToPosition moves so none runs on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** The toolbar's back button of the alphabet (AbstractActivity posts BackKeyEvent(1)). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackKeyEvent event) {
        if (event != null) {
            finishWithTransition();
        }
    }

    @Override
    public void onBackPressed() {
        finishWithTransition();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("abcLesson", lessonData);
        outState.putInt("abcPosition", position);
        outState.putFloatArray("abcScores", scores);
    }
}
