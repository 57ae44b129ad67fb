/*
 * Shows the end-of-game screen with a result animation and next, restart and exit controls.
 * onViewCreated reads the bees count from the arguments, plays fade-ins and shows course stats
 * only on first creation, then wires the buttons. The next button and the back key both post the
 * same GameEvent on the EventBus, while restart goes straight to the hosting activity.
 */
package app.wordgame;

import org.greenrobot.eventbus.EventBus;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;

import animation.FadeInAnimator;

import app.dashboard4.CourseStats;
import app.game.quiz.BaseGameFragment;
import com.norvotix.R;

import com.airbnb.lottie.LottieAnimationView;
import com.norvotix.activities.baseGames.wpActivity;
import com.google.firebase.perf.metrics.Trace;

import app.events.GameEvent;

public class EndGameFragment extends BaseGameFragment {

    /**
     * Count read from the "localBees" argument, defaulting to 0 when the argument is absent; stats
     * are shown only when it is positive.
     */
    public int bees;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wordpractice_end_game, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        new AnalyticsTracker().trackScreen(getActivity(), gameType == 2 ? "words_end_game" : "phrases_end_game");

        // The root view is made focusable so its key listener gets the back key. Releasing back
        // posts the same event as the next button and is consumed.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();

            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            EventBus.getDefault().post(new GameEvent(gameType, gameId, 1));
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // No state of its own is saved; bees is read again from the arguments on recreation.
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Trace EndGameFragmentFavorite = tracing.PerformanceTracer.startTrace("EndGameFragmentFavorite");
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            bees = getArguments().getInt("localBees", 0);
        }

        LottieAnimationView animationView = view.findViewById(R.id.endGameAnimation);
        TextView tvNext = view.findViewById(R.id.tvBtnNext);
        TextView tvExit = view.findViewById(R.id.tvSoundOnOffExit);
        LinearLayout btnExit = view.findViewById(R.id.btnexit);
        View vNext = view.findViewById(R.id.btnNext);
        View vRestart = view.findViewById(R.id.btnRestart);

        // Animations and the stats display run only on first creation, so a configuration change
        // does not replay them or show the stats a second time. The last argument rises by 250 per
        // view, from 250 to 1000, in the order animation, next text, exit text, exit button.
        if (savedInstanceState == null) {
            new FadeInAnimator().start(animationView, 250, 250);
            new FadeInAnimator().start(tvNext, 250, 500);
            new FadeInAnimator().start(tvExit, 250, 750);
            new FadeInAnimator().start(btnExit, 250, 1000);
            if (bees > 0) {
                new CourseStats().show(getActivity(), gameType, 0, bees);
            }
        }

        // Tapping next posts the GameEvent with 1, the same as pressing back.
        AlphaTouchListener nextHandler = new AlphaTouchListener(vNext, true);
        nextHandler.setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                EventBus.getDefault().post(new GameEvent(gameType, gameId, 1));
                return false;
            }
        });

        // Restart casts the activity held by activityRef to wpActivity and asks it to restart the
        // session.
        AlphaTouchListener restartHandler = new AlphaTouchListener(vRestart, true);
        restartHandler.setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                ((wpActivity) activityRef.get()).restartSession();
                return false;
            }
        });

        // Stops the trace started at the top of onViewCreated.
        EndGameFragmentFavorite.stop();
    }
}
