/*
 * Shows an end-of-game streak screen: a loading animation plays until the week's streak data
 * arrives, then a horizontal list of streak items and a streak count replace it. onViewCreated
 * reads the arguments into the public fields, sets up the views and attaches LayoutLoader, which
 * waits until the list is measured before loading data through DurationManager. The close control,
 * the back key (wired in onResume) and GameEvent type 4 (received while registered on the EventBus
 * between onStart and onStop) all lead to navigateNext. navigateNext picks the next screen from
 * appId, gameType, showGoal, seeStats and the type of the hosting activity.
 */
package app.endgame;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.norvotix.activities.baseGames.AbcActivity;
import com.norvotix.activities.baseGames.AbstractActivity;
import com.norvotix.activities.baseGames.RulesActivity;
import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.SpeedyLinearLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;
import app.dashboard3.LevelAdapter;
import app.dashboard4.DurationManager;
import com.norvotix.R;
import events.DashboardEvent;
import app.events.GameEvent;

public class EndGameFragment extends Fragment {
    /**
     * These four fields are filled from the fragment arguments in onViewCreated; without arguments
     * they keep their Java defaults (0 and false), and navigateNext branches on all of them.
     */
    public int appId;
    public int gameType;
    public boolean showGoal;
    public boolean seeStats;

    /**
     * Defers the data load until the list has a measured width, because item width is derived from
     * it; it holds the views that are updated once the streaks arrive.
     */
    public class LayoutLoader implements ViewTreeObserver.OnGlobalLayoutListener {
        private final EndGameFragment fragment;
        private final RecyclerView recyclerView;
        private final Bundle savedInstanceState;
        private final TextView countText;
        private final TextView toptitle;
        private final LottieAnimationView lottieView;

        LayoutLoader(EndGameFragment fragment, RecyclerView recyclerView, TextView countText, TextView toptitle, LottieAnimationView lottieView, Bundle savedInstanceState) {
            this.fragment = fragment;
            this.recyclerView = recyclerView;
            this.countText = countText;
            this.toptitle = toptitle;
            this.lottieView = lottieView;
            this.savedInstanceState = savedInstanceState;
        }

        @Override
        public void onGlobalLayout() {
            // Removed first so the load runs only once; a global layout callback fires on every
            // layout pass, including the one caused by setting the adapter below.
            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            // Each item takes a seventh of the list width
            int width = (recyclerView.getMeasuredWidth() / 7);

            // Called by DurationManager with the week's streaks; the context check skips the
            // update if the fragment is no longer attached when the callback runs.
            DurationManager.StreakListener weekListener = new DurationManager.StreakListener() {
                @Override
                public void onStreakChanged(ArrayList streaks) {
                    if (fragment.getContext() != null) {
                        // The count is read again through getStreak rather than taken from the
                        // callback's list; element 1 feeds both the counter text and the title.
                        final int[] level = new DurationManager().getStreak(fragment.getContext(), AppUtils.getLanguageId(fragment.getContext()));
                        countText.setText(String.valueOf(level[1]));
                        // A count of exactly 1 selects the goal title; any other count, for
                        // example 3, selects the hint title formatted with "3".
                        toptitle.setText(fragment.getResources().getString(level[1] == 1 ? R.string.end_game_goal_title : R.string.end_game_goal_title_hint, String.valueOf(level[1])));

                        lottieView.cancelAnimation();
                        // The view is set GONE at once, so the following fade to 0 is not seen; it
                        // does bring alpha back to 0, mirroring the fade-in in onViewCreated.
                        lottieView.setVisibility(View.GONE);
                        lottieView.animate().alpha(0).setDuration(350).start();

                        // Each item gets the seventh-width size, and the savedInstanceState ==
                        // null flag tells the adapter whether the screen is freshly created rather
                        // than restored.
                        LevelAdapter mDashData = new LevelAdapter(fragment.getContext(), streaks, width, savedInstanceState == null, true);
                        recyclerView.setAdapter(mDashData);
                        // Layout is frozen once the adapter is set, so the list neither scrolls
                        // nor lays itself out again.
                        recyclerView.suppressLayout(true);
                    }
                }
            };

            // A new DurationManager carries the listener, and loadWeekStreaks reports its result
            // back through onStreakChanged.
            DurationManager dm = new DurationManager();
            dm.setStreakListener(weekListener);
            dm.loadWeekStreaks(fragment.getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.end_game_layout, container, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GameEvent event) {
        // A null event is ignored, and any type other than 4 falls through the switch unhandled.
        if (null == event)
            return;
        switch (event.getType()) {
            // Event type 4 is handled like the back key
            case 4:
                navigateNext();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is logged on every resume, not only on first display.
        new AnalyticsTracker().logScreen(getActivity(), "end_game_streak");

        if (getView() != null) {
            // The root view must be focusable and focused for its key listener to receive the back
            // key.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Back is acted on only when the key is released; the key-down returns false
                    // and is left to other handlers.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        navigateNext();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check avoids a second registration, which EventBus rejects with an exception if the
        // subscriber is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so events reach this fragment only while it is
        // started.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no context the views are left unset and no streak load is started.
        if (getContext() == null)
            return;

        if (getArguments() != null) {
            // A missing AppID defaults to 2, which sends navigateNext into its non-1 branch.
            appId = getArguments().getInt("AppID", 2);
            gameType = getArguments().getInt("gameType");
            showGoal = getArguments().getBoolean("showGoal", false);
            seeStats = getArguments().getBoolean("seeStats", false);
        }

        RecyclerView recyclerView = view.findViewById(R.id.rv_list);
        View close = view.findViewById(R.id.close_iv);
        TextView countText = view.findViewById(R.id.dater_count);
        TextView toptitle = view.findViewById(R.id.top_title);
        LottieAnimationView lottieView = view.findViewById(R.id.loading_data_view);
        // The animation asset follows the current theme, dark or light.
        lottieView.setAnimation(AppUtils.isDarkTheme(getContext()) ? "loading_data_general_dark.json" : "loading_data_general.json");

        lottieView.playAnimation();
        lottieView.setVisibility(View.VISIBLE);
        lottieView.animate().alpha(1).setDuration(350).start();

        recyclerView.setLayoutManager(new SpeedyLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // A placeholder title showing "0" until the streak callback replaces it with the real
        // count.
        toptitle.setText(getResources().getString(R.string.end_game_goal_title_hint, "0"));

        // The listener keeps references to these views so it can fill them once data arrives.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutLoader(this, recyclerView, countText, toptitle, lottieView, savedInstanceState));

        AlphaTouchListener.TouchFilter returnOption = new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                navigateNext();
                return false;
            }
        };

         final AlphaTouchListener tl = new AlphaTouchListener(close, true);
        tl.setTouchFilter(returnOption);
    }

    /**
     * For appId 1, an AbcActivity host with gameType 1, or a RulesActivity host, goes to position
     * -1; any other host has this fragment replaced through AppUtils. For other appIds, gameType
     * 13 either opens the next fragment carrying seeStats (showGoal true) or finishes the host;
     * any other gameType opens a game in a wpActivity host or replaces the fragment.
     */
    private void navigateNext() {
        if (appId == 1) {
            if (gameType == 1 && getContext() instanceof AbcActivity) {
                ((AbcActivity) getContext()).goToPosition(-1, 0L);
            } else if (getContext() instanceof RulesActivity) {
                ((RulesActivity) getContext()).goToPosition(-1, 0L);
            } else {
                AppUtils.replaceFragmentWithTransition((FragmentActivity) getContext(), this);
            }
        } else {
            // With gameType 13, a host that is an AbstractActivity but not a wpActivity is simply
            // finished, and showGoal and seeStats have no effect.
            if (gameType == 13) {
                if (getContext() instanceof wpActivity) {
                    if (showGoal) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("seeStats", seeStats);
                        ((wpActivity) getContext()).openNewFragment(appId, 31, -1, 1, true, bundle);
                    } else {
                        ((wpActivity) getContext()).finishWithTransition();

                        if (seeStats) {
                            // The dashboard event is posted 150 ms later through a Handler on the
                            // calling thread, not during the finish call; when seeStats is false
                            // nothing is posted.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new DashboardEvent(36));
                                }
                            }, 150);
                        }
                    }
                } else if (getContext() instanceof AbstractActivity) {
                    ((AbstractActivity) getContext()).finishWithTransition();
                }
            } else {
                if (getContext() instanceof wpActivity) {
                    ((wpActivity) getContext()).openGame(appId, 24, -1, 1, true);
                } else {
                    AppUtils.replaceFragmentWithTransition((FragmentActivity) getContext(), this);
                }
            }
        }
    }
}
