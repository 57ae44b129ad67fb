/*
 * Shows a subtopic completion screen with a topic image, the subtopic title and a themed
 * background, built from the TopicID, SubtopicID and colorTheme arguments plus the inherited
 * language field. One button replaces the screen with a GameSessionFragment for the same topic and
 * subtopic. Another opens a game list, choosing between two lists by
 * AppUtils.shouldShowRatePrompt. The back key and GameEvent type 4 both call openGameNext, which
 * asks the wpActivity held in activityRef to open the next game, and the EventBus subscription
 * lasts from onStart to onStop.
 */
package app.endgame;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.game.quiz.BaseGameFragment;

import com.norvotix.activities.baseGames.AbstractActivity;
import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppUtils;

import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;
import app.resources.AnimRes;
import com.norvotix.R;
import app.resources.ResourceIds;
import app.events.GameEvent;
import androidx.core.content.ContextCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubtopicFragment extends BaseGameFragment {
    public int topicId;
    public int subtopicId;
    public int colorTheme;
    /**
     * Cached in onViewCreated so the click handlers can use it later.
     */
    public Context context;

    /**
     * Passes language as the first argument, in the slot EndGameFragment fills with appId, and
     * casts whatever activityRef holds to wpActivity.
     */
    private void openGameNext() {
        ((wpActivity) activityRef.get()).openGame(language, 24, -1, 1, true);
    }

	/**
	 * Builds a drawable name from a language-specific prefix and the topic id; for example,
	 * language 2 with topic 5 gives d_words_top_5. Any other language, or no context, returns the
	 * default topic image.
	 */
	private int getTopicImageRes(int topicId) {
		if (getContext() != null) {
			if (language == 2) {
				return AppUtils.getDrawableId2(getContext(), "d_words_top_" + topicId);
			} else if (language == 3) {
				return AppUtils.getDrawableId2(getContext(), "d_ph_top_" + topicId);
			}
		}
        return ResourceIds.defaultTopicImage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.subtopic_layout, container, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GameEvent event) {
        if (null == event)
            return;
        switch (event.getType()) {
            // Event type 4 is handled like the back key
            case 4:
                openGameNext();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, as in the streak screen.
        new AnalyticsTracker().logScreen(getActivity(), "end_game_subtopic");

        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Only the key release of back is consumed; the key-down returns false and
                    // passes on to other handlers.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        openGameNext();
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
        // Guards against a second registration, which EventBus rejects with an exception.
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The context is cached here; without one none of the views or listeners are set up.
        if ((context = getContext()) == null)
            return;

        ImageView imgTopic = view.findViewById(R.id.go_main_iv);
        TextView txtTitle = view.findViewById(R.id.subtopic_title);
        LinearLayout openQuiz = view.findViewById(R.id.give_feedback_bt);
        LinearLayout openGames = view.findViewById(R.id.close_iv);
        ImageView imgBkgr = view.findViewById(R.id.bg_view);

        // The quiz button is shown only when the user language is not 0.
        openQuiz.setVisibility(AppUtils.getUserLanguage(context) != 0 ? View.VISIBLE : View.GONE);

        if (getArguments() != null) {
            // Missing keys default to 0; a colorTheme of 0 falls through to the first theme
            // background.
            subtopicId = getArguments().getInt("SubtopicID", 0);
            topicId = getArguments().getInt("TopicID", 0);
            colorTheme = getArguments().getInt("colorTheme", 0);
        }

        imgBkgr.setBackground(ContextCompat.getDrawable(getContext(), getThemeBackgroundRes()));
        imgTopic.setImageResource(getTopicImageRes(topicId));
        // The second element of the returned array is used as the title.
        String[] translation = AppUtils.getTopicAndSubtopicTranslations(getContext(), language, topicId, subtopicId, AppUtils.getSavedLanguageId(getContext()));
        txtTitle.setText(translation[1]);

        AlphaTouchListener.TouchFilter startOption = new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                // The new fragment gets GameID 29 plus the same topic, subtopic and color theme,
                // with language passed as AppID.
                Fragment openGaneFragment = new GameSessionFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("GameID", 29);
                bundle.putInt("TopicID", topicId);
                bundle.putInt("SubtopicID", subtopicId);
				bundle.putInt("AppID", language);
                bundle.putInt("colorTheme", colorTheme);
                openGaneFragment.setArguments(bundle);
                FragmentTransaction transaction = ((AbstractActivity) context).getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(AnimRes.enterAnim, AnimRes.exitAnim);
                // commitAllowingStateLoss lets the replace go through even after state is saved,
                // at the cost of losing it if the activity is then recreated.
                transaction.replace(R.id.root_frame, openGaneFragment).commitAllowingStateLoss();
                return false;
            }
        };

         final AlphaTouchListener st = new AlphaTouchListener(openQuiz, true);
        st.setTouchFilter(startOption);

        AlphaTouchListener.TouchFilter gamesOption = new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                // The game list opened depends on whether the rate prompt is due.
                if (AppUtils.shouldShowRatePrompt(context)) {
                    ((wpActivity) activityRef.get()).openGameList(33, 1);
                } else {
                    ((wpActivity) activityRef.get()).openGameList(23, 1);
                }
                return false;
            }
        };

         final AlphaTouchListener gl = new AlphaTouchListener(openGames, true);
        gl.setTouchFilter(gamesOption);
    }

    /**
     * Colors 1 to 6 map to their own background, and any other value, including the default 0,
     * maps to the first.
     */
    public final int getThemeBackgroundRes() {
        switch (colorTheme) {
            case 1:
                return ResourceIds.themeBackground1;
            case 2:
                return ResourceIds.themeBackground2;
            case 3:
                return ResourceIds.themeBackground3;
            case 4:
                return ResourceIds.themeBackground4;
            case 5:
                return ResourceIds.themeBackground5;
            case 6:
                return ResourceIds.themeBackground6;
        }
        return ResourceIds.themeBackground1;
    }
}
