/*
 * Shows the screen reached at the end of the levels: a title with the count of available words
 * (when language is 2) or phrases, a highlighted description, and touch targets. The card starts a
 * ProgressTask, closes the activity and posts a DashboardEvent. The game tile posts a GameEvent of
 * type 4, which this fragment receives while it is registered on the EventBus between onStart and
 * onStop, and that event calls launchGame. The continue row, the back key and a leftward swipe
 * call launchGame directly, and the rate row and its checkbox save a preference.
 */
package app.endgame;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;

import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;
import app.dashboard4.ProgressTask;
import app.game.quiz.BaseGameFragment;
import app.resources.Colors;
import app.resources.Drawables;
import app.resources.Ids;
import app.resources.Layouts;
import app.resources.Strings;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.events.GameEvent;
import events.DashboardEvent;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

public class LevelsEndFragment extends BaseGameFragment {

    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layouts.fragmentLevelsEnd, container, false);
    }

    /**
     * Runs on the main thread for the GameEvent posted by the game tile below. Only type 4 is
     * acted on; a null event or any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onMessageEvent(GameEvent event) {
        if (event != null) {
            switch (event.getType()) {
                case 4:
                    launchGame();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        new AnalyticsTracker().trackView(getActivity(), "end_game_levels");

        // The root view must be focusable and focused for its key listener to receive the back
        // key. Back is handled only at ACTION_UP and is consumed, so it calls launchGame in place
        // of the default back handling.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            launchGame();

                            return true;
                        }
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Sets the game code to 201 when language is 2 and to 301 for any other value, and writes it
     * to both circleGameId and gameId. It then calls openGame on the host activity with language
     * and the fixed arguments 24, -1, 1, true.
     */
    private void launchGame() {
        int gameCode;

        if (language == 2) {
            gameCode = 201;
        } else {
            gameCode = 301;
        }

        circleGameId = gameId = gameCode;
        ((wpActivity) activityRef.get()).openGame(language, 24, -1, 1, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check prevents a second registration, which EventBus rejects. onStop unregisters on
        // every stop, so each start registers again.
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
        rootView = view;

        LinearLayout llCardComplement = view.findViewById(Ids.cardComplementLayout);
        TextView tvTitle = view.findViewById(Ids.titleText);
        TextViewCustom tvDescription = view.findViewById(Ids.descriptionText);
        LinearLayout llRate = view.findViewById(Ids.rateLayout);
        final CheckBox cbRate = view.findViewById(Ids.rateCheckBox);
        LinearLayout llContinue = view.findViewById(Ids.continueLayout);
        ImageView ivUnionActive = view.findViewById(Ids.unionActiveImage);
        LinearLayout llGame = view.findViewById(Ids.gameLayout);

        // Count for the current content type (words or phrases)
        int translationsCount = AppPreferences.getAvailableResource(getContext(), language == 2 ? "words" : "phrases");

        // Title
        tvTitle.setText(getResources().getString(language == 2 ? Strings.wordsCountTitle : Strings.phrasesCountTitle, String.valueOf(translationsCount)));

        // Description
        String color = getResources().getString(Colors.highlightColor);
        // The description is built as HTML: the first line, a line break, then the highlight
        // string inside a font tag whose color value is read from a string resource.
        tvDescription.setTextHtml(getResources().getString(Strings.descriptionFirstLine)
                + "<br><font color='" + color + "'>"
                + getResources().getString(Strings.descriptionHighlight) + "</font>");

        // Union active
        ivUnionActive.setBackgroundResource(Drawables.unionActive);

        // Card touch
        AlphaTouchListener alphaCardListener = new AlphaTouchListener(llCardComplement, true);
        alphaCardListener.setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                // Passes a copy of gameList and gameLevel to the ProgressTask, so later changes to
                // the list itself do not reach the task. It then finishes the activity with a
                // transition.
                new ProgressTask(getActivity(), AppUtils.getLanguageId(getContext()), new ArrayList<>(gameList), gameLevel).execute();

                ((wpActivity) activityRef.get()).finishWithTransition();

                // DashboardEvent(3) is posted 500 ms after finishWithTransition, through a Handler
                // bound to the current thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new DashboardEvent(3));
                    }
                }, 500L);

                return false;
            }
        });

        // Game touch
        AlphaTouchListener alphaGameListener = new AlphaTouchListener(llGame, true);
        alphaGameListener.setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {

                // The tile does not open the game itself: onMessageEvent receives this type-4
                // event and calls launchGame.
                EventBus.getDefault().post(new GameEvent(gameId, 4));

                return false;
            }
        });

        // Rate button
        if (getContext() != null) {
            cbRate.setButtonDrawable(ContextCompat.getDrawable(getContext(), Drawables.checkBoxSelector));
        }
        AlphaTouchListener alphaListenerRate = new AlphaTouchListener(llRate, true);
        alphaListenerRate.setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                // The row toggles the checkbox, then stores the inverse of its new state. For
                // example, an unchecked box becomes checked and saves false.
                cbRate.setChecked(!cbRate.isChecked());

                AppPreferences.setEndGameLevel(getContext(), !cbRate.isChecked());

                return false;
            }
        });

        // Rate checked
        cbRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A direct click has already toggled the box by the time onClick runs, so this
                // stores the same inverse value as the row handler.
                AppPreferences.setEndGameLevel(getContext(), !cbRate.isChecked());
            }
        });

        // Continue
        AlphaTouchListener alphaListenerContinue = new AlphaTouchListener(llContinue, true);
        alphaListenerContinue.setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                launchGame();

                return false;
            }
        });

        rootView.setOnTouchListener(new SwipeDismissListener());
    }

    // Lets the root view follow a drag to the left; releasing without moving back right dismisses it and continues
    public class SwipeDismissListener implements View.OnTouchListener {

        /**
         * At ACTION_DOWN, offsetX is set to the view's x minus the finger's raw x, so rawX +
         * offsetX is the x that keeps the view under the finger. currentX holds the leftmost x
         * reached during the drag.
         */
        public float offsetX = 0f;
        public float originX = 0f;
        public float currentX = 0f;
        public boolean draged = false;
        private boolean originMeasured = false;

        @Override
        public boolean onTouch(View v, MotionEvent ev) {

            int action = ev.getAction();

            // originX is taken once from the on-screen position, on the first event.
            if (!originMeasured) {
                int location[] = new int[2];
                v.getLocationOnScreen(location);
                originX = location[0];
                originMeasured = true;
            }

            // Computed before the switch on every event. Example: with the view at x 0 and the
            // finger down at raw 300, offsetX is -300, and a later move to raw 250 gives -50.
            float changeX = ev.getRawX() + offsetX;

            switch (action) {
                case (MotionEvent.ACTION_DOWN):
                    currentX = v.getX();
                    offsetX = v.getX() - ev.getRawX();

                    return true;

                case (MotionEvent.ACTION_MOVE):

                    // The view follows only moves strictly left of currentX. In the example, -50
                    // is below 0, so the view jumps there and currentX becomes -50. A move to raw
                    // 260 then gives -40, which is not below -50, so draged is set and the view
                    // returns to originX.
                    if (changeX < currentX) {
                        draged = false;
                        currentX = changeX;
                        rootView.animate().x(changeX).setDuration(0).start();

                        return true;
                    } else {
                        draged = true;
                    }

                    break;

                case (MotionEvent.ACTION_UP):
                    // On release with draged false, the view slides to -1000 over 500 ms and
                    // launchGame is called at once, without waiting for the animation.
                    if (!draged) {
                        rootView.animate().x(-1000f).setDuration(500).setInterpolator(new LinearInterpolator()).start();

                        launchGame();

                        return true;
                    }
                    break;
            }


            // Every event except ACTION_DOWN, a leftward ACTION_MOVE and a dismissing ACTION_UP
            // ends here, so the view is animated back to originX and false is returned.
            rootView.animate().x(originX).setDuration(500).start();
            return false;
        }
    }
}
