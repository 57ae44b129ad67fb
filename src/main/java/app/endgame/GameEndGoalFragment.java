/*
 * Shows the reward screen that follows reaching the daily goal. On first creation it reads the
 * points for the stored daily goal, credits them to the course for appId and records the goal
 * time, then shows "+points" and a formatted message. Three things lead to handleBack, which picks
 * the next destination from appId, gameType and the host activity's type: the close button, the
 * back key once resumed, and a GameEvent of type 4 received between onStart and onStop.
 */
package app.endgame;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.norvotix.activities.baseGames.AbcActivity;
import com.norvotix.activities.baseGames.AbstractActivity;
import com.norvotix.activities.baseGames.RulesActivity;
import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;
import app.integrity.ConfigLoader;
import app.dashboard4.CourseStats;
import app.events.GameEvent;
import settings.AppSettings;
import events.DashboardEvent;
import com.norvotix.R;

public class GameEndGoalFragment extends Fragment {

    /**
     * Both values are read from the "AppID" (default 2) and "gameType" arguments; with no
     * arguments both stay 0. Together they choose the branch taken in handleBack.
     */
    public int appId, gameType;
    public AppSettings gameStats;
    /**
     * Set from the "seeStats" argument and read only on the gameType 13 path, where it decides
     * whether a delayed dashboard event is posted.
     */
    public boolean showStats = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_end_game_goal, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // When detached, this returns before arguments are read or the close button is wired, so
        // the inflated view keeps its default text and has no tap handling.
        if (getContext() == null)
            return;

        if (getArguments() != null) {
            appId = getArguments().getInt("AppID", 2);
            gameType = getArguments().getInt("gameType");
            showStats = getArguments().getBoolean("seeStats", false);
        }

        gameStats = AppPreferences.getSettings(getContext());

        ConfigLoader cl = new ConfigLoader();
        // The same value is credited and displayed, so the number on screen always matches the
        // points added.
        int scoreAdd = cl.getGoalPoints(getContext(), gameStats.getDailyGoal());

        // savedInstanceState is null only on the first creation. A recreation after rotation or
        // restore shows the reward again without crediting the points or updating the goal time a
        // second time.
        if (savedInstanceState == null) {
            CourseStats courseStats = new CourseStats();
            courseStats.addPoints(getContext(), appId, scoreAdd, 0);

            AppPreferences.setLastGoalTime(getContext());
        }

        TextView tv_txt_point = v.findViewById(R.id.tv_txt_point);
        TextView tv_txt_message = v.findViewById(R.id.tv_txt_message);
        View lay_txt_close = v.findViewById(R.id.lay_txt_close);

        tv_txt_point.setText("+" + scoreAdd);
        // The goal target and the points fill the two placeholders as strings, and the result is
        // then parsed as HTML.
        String message = getResources().getString(R.string.message_end_goal_page, String.valueOf(gameStats.getDailyGoalTarget(getContext())), String.valueOf(scoreAdd));
        tv_txt_message.setText(AppUtils.fromHtml(message));

        AlphaTouchListener closeTouch = new AlphaTouchListener(lay_txt_close, true);
        closeTouch.setTouchFilter(view -> {
            goBack(this);
            return false;
        });
    }

    @Override
    public void onResume() { // OnKeyListener for back detect
        super.onResume();
        new AnalyticsTracker().logScreen(getActivity(), "end_game_goal");
        if (getView() == null)
            return;

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Only ACTION_UP of the back key is matched, so one press navigates once. Returning true
        // keeps the activity from also handling back.
        getView().setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                goBack(this);
                return true;
            }
            return false;
        });
    }

    /**
     * For appId 1, a gameType 1 AbcActivity host or any RulesActivity host calls goToPage(-1, 0);
     * any other host removes this fragment. For other appIds with gameType 13, an AbstractActivity
     * host is finished. Example: appId 2, gameType 13, showStats true finishes the host, and 150
     * ms later DashboardEvent(36) is posted. Any other gameType opens a game in a wpActivity host,
     * otherwise the fragment is removed.
     */
    private void handleBack() {
        if (appId == 1) {
            if (gameType == 1 && getContext() instanceof AbcActivity) {
                ((AbcActivity) getContext()).goToPage(-1, 0);
            } else if (getContext() instanceof RulesActivity) {
                ((RulesActivity) getContext()).goToPage(-1, 0);
            } else {
                AppUtils.replaceFragmentWithTransition(((FragmentActivity) getContext()), this);
            }
        } else {
            if (gameType == 13) {
                if (getContext() instanceof AbstractActivity)
                    ((AbstractActivity) getContext()).finishWithTransition();

                if (showStats) {
                    // The no-argument Handler posts to the current thread's Looper, here the main
                    // thread, so the event is posted there after the 150 ms delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new DashboardEvent(36));
                        }
                    }, 150);
                }
            } else {
                if (getContext() instanceof wpActivity) {
                    ((wpActivity) getContext()).openGame(appId, 24, -1, 1, true);
                } else {
                    AppUtils.replaceFragmentWithTransition(((FragmentActivity) getContext()), this);
                }
            }
        }
    }

    private static void goBack(GameEndGoalFragment f) {
        f.handleBack();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so registration happens only
        // when not already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GameEvent event) {
        // Null events and every type other than 4 are ignored.
        if (event != null && event.getType() == 4) {
            handleBack();
        }
    }

}
