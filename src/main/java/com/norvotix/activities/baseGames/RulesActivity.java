/*
 * Shows the pages of a rule, or of a run of letters, in a ViewPager and records how far they were
 * seen. onCreate decides ruleMode from the opened id, builds pages, then restores currentPage and
 * seen; setupPager then adds the info container and the pager to baseContainer. Page changes come
 * from the pager's listener or from goToPosition and lead to onPageShown, which marks the page
 * seen, moves the progress bar and, for rules, saves progress. Going past the last page calls
 * finishRules. The adapter, the listener and the restart bundle share pages, seen and currentPage,
 * and pages must be built before seen is sized.
 */
package com.norvotix.activities.baseGames;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norvotix.R;
import com.norvotix.rules.ExceptionsLearnData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.Serializable;
import java.util.ArrayList;

import abc.AlphabetRepository;
import actions.BackKeyEvent;
import actions.PermissionGrantEvent;
import app.events.SpeechEvent;
import app.integrity.SoundPlayer;
import app.letters.LetterLearnItem;
import app.model.RulesLearnObject;
import app.rules.ExceptionsLearnFragment;
import app.rules.LearnWordsRulesFragment;
import app.rules.LetterRulesFragment;

/**
 * The rules pages of the alphabet course, opened from a rules row of the course map (course 1,
 * gameTypeFlag 2, request 777; extras TopicID = the rule group, SubtopicID = the rule) or by the
 * alphabet tutorial (SubtopicID = the first letter, "tutorialAlphabet"). A rule gives one
 * LearnWordsRulesFragment page per example word and, when it has exceptions, an
 * ExceptionsLearnFragment page; a letter gives a LetterRulesFragment page for it and each letter
 * after it. The pages sit in a ViewPager in baseContainer (the pager tells each page when it
 * becomes current through setMenuVisibility); the info panels of the pages open in infoContainer
 * above it. Every rule page seen raises the rule's progress in progressAbc (pages seen / pages)
 * and tells the course map; past the last page (goToPosition(-1, ..)) the activity finishes with
 * RESULT_OK.
 */
public class RulesActivity extends AbstractActivity {

    /**
     * Page kinds read by the adapter; any kind other than PAGE_LETTER or PAGE_EXCEPTIONS is shown
     * as a words page.
     */
    public static final int PAGE_LETTER = 1;
    public static final int PAGE_WORDS = 2;
    public static final int PAGE_EXCEPTIONS = 3;
    /** Toolbar of the pronunciation pages (toolbar_recording). */
    public static final int RULES_TOOLBAR = 109;

    /** One page: its kind and the content it shows. */
    public static class Page implements Serializable {
        public final int kind;
        public final Serializable data;
        /**
         * Only exceptions pages carry a pronunciation; the others hold null.
         */
        public final String pronunciation;

        public Page(int kind, Serializable data, String pronunciation) {
            this.kind = kind;
            this.data = data;
            this.pronunciation = pronunciation;
        }
    }

    public AlphabetRepository repository;
    public ArrayList<Page> pages = new ArrayList<>();
    /**
     * One flag per page; after onCreate its length always equals pages.size().
     */
    public boolean[] seen;
    public int currentPage;
    public boolean ruleMode;
    public boolean controlsEnabled = true;
    public boolean tutorialAlphabet;
    public ViewPager pager;
    public FrameLayout infoContainer;
    public RulesPagerAdapter adapter;
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repository = new AlphabetRepository(this, languageCode);
        if (getIntent() != null && getIntent().getExtras() != null) {
            tutorialAlphabet = getIntent().getExtras().getBoolean("tutorialAlphabet");
        }
        // Anything that is not a rule is treated as a letter, including the tutorial's first
        // letter.
        ruleMode = repository.getTypeId(subtopicId) == AlphabetRepository.TYPE_RULE;
        buildPages();
        // Sized after buildPages so every page has a flag.
        seen = new boolean[pages.size()];
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("rulesPage");
            boolean[] saved = savedInstanceState.getBooleanArray("rulesSeen");
            // Saved flags are reused only when the page count still matches; otherwise every page
            // starts unseen.
            if (saved != null && saved.length == seen.length) seen = saved;
        }

        // The rule's own title is used only in rule mode; letter pages always show the topic
        // title.
        showToolbar(1, RULES_TOOLBAR, ruleMode && subtopicTitle != null && !subtopicTitle.isEmpty() ? subtopicTitle : topicTitle, false);

        // With no pages, such as a rule with neither words nor exceptions, the screen closes right
        // away.
        if (pages.isEmpty()) {
            finishWithTransition();
            return;
        }
        setupPager();
    }

    /** The pages of the rule or of the letters from the opened one on. */
    public final void buildPages() {
        pages.clear();
        if (ruleMode) {
            for (RulesLearnObject page : repository.loadRuleWords(subtopicId)) {
                pages.add(new Page(PAGE_WORDS, page, null));
            }
            ExceptionsLearnData exceptions = repository.loadExceptions(subtopicId);
            // An exceptions page is added only when there is at least one exception, and always
            // after the word pages.
            if (!exceptions.getItems().isEmpty()) {
                pages.add(new Page(PAGE_EXCEPTIONS, exceptions, repository.getExceptionsPronunciation(subtopicId)));
            }
        } else {
            ArrayList<Integer> letters = repository.getLetterIds(subtopicId);
            // Pages start at the opened letter; if it is not in the list, indexOf gives -1 and
            // Math.max starts from the first letter. E.g. letters {5, 6, 7} opened at 6 give pages
            // for 6 and 7.
            int first = Math.max(0, letters.indexOf(subtopicId));
            for (int i = first; i < letters.size(); i++) {
                LetterLearnItem item = repository.loadLetterLearnItem(letters.get(i),
                        getString(R.string.q_vowel), getString(R.string.q_consonant));
                // Letters that cannot be loaded are skipped, so page positions need not match
                // letter indexes.
                if (item != null) pages.add(new Page(PAGE_LETTER, item, null));
            }
        }
    }

    public final void setupPager() {
        ViewGroup base = findViewById(R.id.baseContainer);
        // The info panel container comes first in the view tree, so the panels the pages open
        // (replace(infoContainer)) land here and not in a page; it is drawn above the pager.
        infoContainer = new FrameLayout(this);
        infoContainer.setId(R.id.infoContainer);
        infoContainer.setTranslationZ(10f);
        pager = new ViewPager(this);
        // The pager needs a view id for FragmentStatePagerAdapter to attach and restore its page
        // fragments.
        pager.setId(R.id.rules_pager);
        pager.setTag("rules_pager");
        // Without baseContainer the views are still created but never shown.
        if (base != null) {
            base.addView(infoContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            base.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        adapter = new RulesPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // currentPage follows the pager so that onSaveInstanceState saves the page
                // actually on screen.
                currentPage = position;
                // Turns the controls back on after every change, undoing any updateControls(false,
                // ..) made during the hand-over.
                updateControls(true, 1f);
                onPageShown(position);
            }
        });
        // Page 0 is the pager's default, so only a later restored page is set, without animation.
        if (currentPage > 0 && currentPage < pages.size()) {
            pager.setCurrentItem(currentPage, false);
        }
        // onPageSelected does not fire for the first page shown, so that page is reported here;
        // after a restart it is the restored page.
        onPageShown(pager.getCurrentItem());
    }

    /** A page seen: the progress bar moves and a rule's progress is recorded. */
    public final void onPageShown(int position) {
        // Positions outside pages are ignored.
        if (position < 0 || position >= pages.size()) return;
        seen[position] = true;
        // The bar shows position, not the seen count: e.g. the 2nd of 5 pages gives 2/5 even if
        // page 4 was seen earlier.
        animateProgress(true, (float) (position + 1) / pages.size());
        if (ruleMode) {
            // Saved progress counts seen pages, so going back never lowers it; letter pages save
            // nothing.
            repository.saveProgress(topicId, subtopicId, getSeenProgress());
            repository.notifyProgress(topicId);
        }
    }

    /** Pages seen over all pages. */
    public float getSeenProgress() {
        if (seen == null || seen.length == 0) return 0f;
        int count = 0;
        for (boolean page : seen) {
            if (page) count++;
        }
        // E.g. 5 pages with pages 0, 1 and 3 seen give 3/5 = 0.6.
        return (float) count / seen.length;
    }

    /** Plays an item's recording (an exception word) and returns the player (its duration). */
    public SoundPlayer playSound(int soundId, boolean withRate, long rateTimeout) {
        return startSession(1, "w_", soundId, withRate, rateTimeout);
    }

    /**
     * Turns the page controls on or off while a page hands over: off stops the swiping and fades
     * the toolbar to alpha; on restores both.
     */
    public void updateControls(boolean enabled, float alpha) {
        controlsEnabled = enabled;
        if (toolbarLayout != null) {
            // Off uses the given alpha; on always returns to full opacity.
            toolbarLayout.setAlpha(enabled ? 1f : alpha);
        }
        if (pager != null) {
            pager.setEnabled(enabled);
        }
    }

    /**
     * Goes to a page after delayMs; -1 is the page after the current one. Past the last page the
     * rules screen ends.
     */
    public void goToPosition(final int target, long delayMs) {
        handler.postDelayed(() -> {
            if (isFinishing() || pager == null) return;
            // Reads the pager's current item, so -1 means the page after the one on screen.
            int next = target < 0 ? pager.getCurrentItem() + 1 : target;
            if (next < pages.size()) {
                // An animated switch fires onPageSelected, which marks the page seen and saves
                // progress.
                pager.setCurrentItem(next, true);
            } else {
                finishRules();
            }
        }, Math.max(0L, delayMs));
    }

    /** Same as goToPosition (the end screens call it with an int delay). */
    public void goToPage(int target, int delayMs) {
        goToPosition(target, delayMs);
    }

    /** Same as goToPosition (the exceptions page leaves with it). */
    public void changePage(int target, long delayMs) {
        goToPosition(target, delayMs);
    }

    public void finishRules() {
        // Only leaving past the last page sets RESULT_OK; back leaves without it.
        setResult(RESULT_OK);
        finishWithTransition();
    }

    /** The microphone was allowed for a page (request code 1000 + its position): it records now. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PermissionGrantEvent event) {
        // Only events of type 1 are answered; their position is passed on unchanged in the
        // SpeechEvent.
        if (event != null && event.type == 1) {
            EventBus.getDefault().post(new SpeechEvent(1, event.position, true));
        }
    }

    /** The toolbar's back button of the alphabet (AbstractActivity posts BackKeyEvent(1)). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BackKeyEvent event) {
        if (event != null) {
            // Routed through onBackPressed so the toolbar's back button also closes an open info
            // panel first.
            onBackPressed();
        }
    }

    /** Back closes an open info panel first, then the rules screen. */
    @Override
    public void onBackPressed() {
        Fragment panel = getSupportFragmentManager().findFragmentById(R.id.infoContainer);
        // No removal once the state is saved, since commit would then throw; back then closes the
        // screen instead.
        if (panel != null && !getSupportFragmentManager().isStateSaved()) {
            getSupportFragmentManager().beginTransaction().remove(panel).commit();
            return;
        }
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // pages themselves are not saved; onCreate rebuilds them from the intent.
        outState.putInt("rulesPage", currentPage);
        outState.putBooleanArray("rulesSeen", seen);
    }

    /** The page fragments: arguments as each page reads them. */
    public class RulesPagerAdapter extends FragmentStatePagerAdapter {

        public RulesPagerAdapter(FragmentManager fm) {
            // Only the current page fragment is resumed; the others stay started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // position is always below getCount(), so it indexes pages directly.
            Page page = pages.get(position);
            Bundle args = new Bundle();
            args.putInt("Position", position);
            Fragment fragment;
            switch (page.kind) {
                case PAGE_LETTER:
                    fragment = new LetterRulesFragment();
                    args.putSerializable("LetterLearnObject", page.data);
                    break;
                case PAGE_EXCEPTIONS:
                    fragment = new ExceptionsLearnFragment();
                    args.putSerializable("ExceptionsLearnObject", page.data);
                    // A missing pronunciation is sent as an empty string.
                    args.putString("pron", page.pronunciation != null ? page.pronunciation : "");
                    break;
                default:
                    fragment = new LearnWordsRulesFragment();
                    args.putSerializable("RulesLearnObject", page.data);
                    break;
            }
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }
}
