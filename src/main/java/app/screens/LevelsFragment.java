/*
 * Lists the levels of one course, grouped by GroupID. newInstance stores a language id and a level
 * type as arguments, and onViewCreated reads them back. Level type picks one of two databases. The
 * code reads the distinct groups for the language, then each group's levels, keeping only those up
 * to the lower of the audio and translation limits. Only then is a LevelAdapter built. While the
 * fragment is started it is registered on EventBus. A PURCHASE_UPDATED event re-reads the unlock
 * state after a delay and pushes it into the adapter.
 */
package app.screens;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.courses.LevelAdapter;
import com.norvotix.utils.BillingManager;
import database.SqlDatabase;
import database.PhrasesDatabase;
import database.DatabaseProvider3;
import events.ActionEvent;
import app.levels.LevelGroup;
import app.integrity.AnalyticsTracker;
import app.resources.Layouts;
import app.resources.ViewIds;

import com.norvotix.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LevelsFragment extends Fragment {

    /**
     * Filled from the arguments in onViewCreated; each stays null when its key is missing.
     */
    public Integer languageId, levelType;

    public LevelAdapter adapter;

    /**
     * Unlock state from BillingManager for languageId. It is passed to the adapter at creation and
     * refreshed on purchase events.
     */
    public boolean refreshNeeded;

    /**
     * The two keys must match the ones onViewCreated reads, or the fields stay unset.
     */
    public static LevelsFragment newInstance(Integer lId, Integer type) {
        LevelsFragment fragment = new LevelsFragment();
        Bundle args = new Bundle();
        args.putInt("level_from_course_arg_1", lId);
        args.putInt("level_from_course_arg_2", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layouts.fragment_levels, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView rv = view.findViewById(ViewIds.levels_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(layoutManager);
        ArrayList<LevelGroup> groups = new ArrayList<>();

        SqlDatabase db = null;
        int translationLevel;
        int audioLevel;

        Bundle args = getArguments();

        if (args != null) {
            if (args.containsKey("level_from_course_arg_1")) {
                languageId = args.getInt("level_from_course_arg_1");
            }

            if (args.containsKey("level_from_course_arg_2")) {
                levelType = args.getInt("level_from_course_arg_2");
            }
        }

        // Read before the adapter is created so the list starts with the current unlock state.
        refreshNeeded = BillingManager.getInstance(getActivity()).isCourseUnlocked(languageId);

        // Pick the database that holds the levels of this type
        switch (levelType) {
            // Type 2 reads from DatabaseProvider3 and type 3 from PhrasesDatabase. Any other type
            // leaves db null, so no list is built and only the screen is logged.
            case 2:
                db = DatabaseProvider3.getInstance(getActivity());

                break;
            case 3:
                db = PhrasesDatabase.getInstance(getActivity());
                break;
        }

        if (db != null) {
            int translationLangId = AppUtils.getSavedLanguageId(getActivity());
            audioLevel = AppUtils.getAudioLevelAvailable(getActivity(), levelType, languageId);
            translationLevel = AppUtils.getTranslationLevel(getActivity(), levelType, translationLangId);
            // A level must pass both limits. For example audio 12 and translation 9 give 9.
            int lastAvailableLevel = Math.min(audioLevel, translationLevel);

            // One outer row per distinct GroupID for this language. The id is concatenated into
            // the SQL text.
            Cursor c = db.rawQuery("Select Distinct GroupID from Category where LanguageID = " + languageId);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        // The group name comes from level type and translation language only, not
                        // from the group id read here.
                        LevelGroup g = new LevelGroup(c.getInt(0), AppUtils.getLevelGroupName(getActivity(), levelType, translationLangId));
                        // Reads every level of this group for the same language, in the order the
                        // cursor returns them.
                        Cursor c2 = db.rawQuery("Select LevelID, NewLevel from Category where GroupID = " + g.getGroupId() + " and LanguageID = " + languageId);
                        if (c2 != null) {
                            if (c2.getCount() > 0) {
                                c2.moveToFirst();
                                while (!c2.isAfterLast()) {
                                    int levelID = c2.getInt(0);

                                    // Levels above the limit are skipped, but the group is still
                                    // added below even if it ends up with no levels.
                                    if (levelID <= lastAvailableLevel){
                                        LevelGroup.Level item = new LevelGroup.Level(levelID, AppUtils.getLevelName(getActivity(), levelType, translationLangId, levelID));
                                        // Only a NewLevel value of 1 marks the level as new; any
                                        // other value clears the flag.
                                        boolean newLevel = c2.getInt(1) == 1;
                                        item.setNewLevel(newLevel);
                                        g.addLevel(item);
                                    }

                                    c2.moveToNext();
                                }
                            }
                            // Each inner cursor is closed before the outer cursor moves on, so at
                            // most one inner cursor is open at a time.
                            c2.close();
                        }

                        groups.add(g);
                        c.moveToNext();
                    }
                }
                c.close();
            }

            if (groups.size() > 0) {
                // Applies to the first group only, and only when it has more than three levels and
                // the limit is above 3. Every level except the last three loses its new flag. For
                // example, with 7 levels, indices 0 to 3 are cleared and 4 to 6 keep theirs.
                if (groups.get(0).getLevels() != null && groups.get(0).getLevels().size() > 3 && lastAvailableLevel > 3) {
                    for (int i = 0; i < groups.get(0).getLevels().size() - 3; i++) {
                        groups.get(0).getLevels().get(i).setNewLevel(false);
                    }
                }
                // The adapter is created only when at least one group exists. Otherwise it stays
                // null and purchase events are ignored.
                adapter = new LevelAdapter(getActivity(), languageId, groups, levelType, refreshNeeded);
                rv.setAdapter(adapter);
            }
        }

        AnalyticsTracker tracker = new AnalyticsTracker();
        tracker.logScreen(getActivity(), "courses_level");
    }


    @Override
    public void onStart() {
        super.onStart();
        // The check is needed because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering on stop means purchase events sent while the fragment is stopped never
        // reach it.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent event) {
        if (event == null) return;
        if (event.getType() == ActionEvent.PURCHASE_UPDATED) {
            // wait before reading the unlock state again and refreshing the list
            if (adapter != null) {
                // Runs on the main thread 3500 ms after the event. refreshNeeded is read again
                // only after that delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the refresh if the fragment was detached or its activity began
                        // finishing during the delay.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (LevelsFragment.this.getAdapter() != null) {
                            refreshNeeded = BillingManager.getInstance(getActivity()).isCourseUnlocked(languageId);
                            // The new unlock state goes to setEnabled2, then every row is rebound.
                            LevelsFragment.this.getAdapter().setEnabled2(refreshNeeded);
                            LevelsFragment.this.getAdapter().notifyDataSetChanged();
                        }
                    }
                }, 3500);
            }
        }
    }

    // -- ADAPTER -- //

    private LevelAdapter getAdapter() {
        return adapter;
    }


}
