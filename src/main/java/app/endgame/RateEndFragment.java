/*
 * Shows the rate prompt at the end of a game and stores the current time through setEndGameRate
 * when its view is created. The rate button runs the Play in-app review flow; when that flow
 * completes, it stores -1 if the flow succeeded and then calls launchRateGame. The no-thanks
 * button runs an absence check and then calls launchRateGame. The back key, and a type-4 GameEvent
 * received while the fragment is registered on the EventBus between onStart and onStop, take the
 * same exit.
 */
package app.endgame;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.google.android.gms.tasks.Task;

import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;
import app.game.quiz.BaseGameFragment;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.events.GameEvent;
import app.resources.Ids;
import app.resources.Layouts;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import org.greenrobot.eventbus.ThreadMode;

public class RateEndFragment extends BaseGameFragment {

    public Context hostContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layouts.fragmentRateEnd, container, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onMessageEvent(GameEvent event) {
        if (event != null) {
            switch (event.getType()) {
                case 4:
                    launchRateGame();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        new AnalyticsTracker().trackView(getActivity(), "end_game_rate");

        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            launchRateGame();

                            return true;
                        }
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Does nothing when activityRef or the activity it references is null. Otherwise it calls
     * openGame on the host wpActivity with language and the fixed arguments 23, -1, 1, true.
     */
    private void launchRateGame() {
        if (activityRef != null && activityRef.get() != null) {
            ((wpActivity) activityRef.get()).openGame(language, 23, -1, 1, true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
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
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        hostContext = getContext();
        // The timestamp and both buttons are set up only when a context is present. hostContext is
        // kept in a field so the listeners can use it when they run later.
        if (hostContext != null) {

            AppPreferences.setEndGameRate(hostContext, AppUtils.getTrueTimeMillis());

            // Rate button
            LinearLayout llRate = view.findViewById(Ids.rateButtonLayout);
            LinearLayout llNoThanks = view.findViewById(Ids.noThanksLayout);

            AlphaTouchListener alphaRateListener = new AlphaTouchListener(llRate, true);
            alphaRateListener.setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View v) {
                    // requestReviewFlow completes asynchronously. If it fails, neither the review
                    // nor launchRateGame runs, and the screen stays open. On success,
                    // launchReviewFlow takes an Activity, so the cast requires hostContext to be
                    // one.
                    ReviewManager manager = ReviewManagerFactory.create(hostContext);
                    Task<ReviewInfo> request = manager.requestReviewFlow();
                    request.addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            ReviewInfo reviewInfo = task.getResult();
                            Task<Void> flow = manager.launchReviewFlow((Activity) hostContext, reviewInfo);
                            flow.addOnCompleteListener(task2 -> {

                                // Only a successful flow replaces the stored timestamp with -1.
                                // launchRateGame runs after the flow completes whether or not it
                                // succeeded.
                                if (task2.isSuccessful()) {
                                    AppPreferences.setEndGameRate(hostContext, -1L);
                                }

                                launchRateGame();
                            });
                        }
                    });

                    return false;
                }
            });

            // NoThanks button
            AlphaTouchListener alphaNoThanksListener = new AlphaTouchListener(llNoThanks, true);
            alphaNoThanksListener.setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View v) {
                    // 10 days in milliseconds
                    new InAppNotifications().checkReturnAfterAbsence(hostContext, 864000000L);

                    // Passes the context and the interval to the absence check, then leaves the
                    // screen the same way as the back key.
                    launchRateGame();

                    return false;
                }
            });
        }
    }
}
