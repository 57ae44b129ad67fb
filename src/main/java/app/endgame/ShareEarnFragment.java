/*
 * Shows an invite-for-reward screen in a game flow. The message is filled with the invite reward
 * from ConfigLoader, and the end-game invite session flag is cleared each time the view is
 * created. The share button clears the end-game invite flag and sends an invite through
 * ReferralManager with the user's id. The close button clears the same flag and returns to the
 * game. The back key and a GameEvent of type 4 return to the game without clearing it. launchGame
 * relies on activityRef and language provided by BaseGameFragment.
 */
package app.endgame;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norvotix.activities.AuthActivity;
import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;
import app.integrity.ConfigLoader;
import app.integrity.ReferralManager;
import app.events.GameEvent;
import app.game.quiz.BaseGameFragment;
import com.norvotix.R;

public class ShareEarnFragment extends BaseGameFragment {
    /**
     * Captured in onViewCreated and used later by the button lambdas, which run after that method
     * has returned.
     */
    public Context hostContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_share_earn, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        hostContext = getContext();
        if (hostContext == null) return;

        LinearLayout check_break = v.findViewById(R.id.lay_elem_cb_check_break);
        CheckBox checkBox = v.findViewById(R.id.cb_elem_cb_check_break);
        LinearLayout lay_txt_share = v.findViewById(R.id.lay_txt_share);
        LinearLayout lay_txt_close_break = v.findViewById(R.id.lay_txt_close_break);
        TextView txt_message = v.findViewById(R.id.tv_txt_message);

        ConfigLoader cl = new ConfigLoader();
        int reward = cl.getInviteReward(hostContext);

        // The same reward fills both placeholders of the message.
        txt_message.setText(getResources().getString(R.string.message_invite, reward, reward));

        // Cleared on every view creation, before any button is pressed.
        AppPreferences.setEndGameInviteSession(hostContext, false);

        AlphaTouchListener ck_bk = new AlphaTouchListener(check_break, true);
        // The whole row acts as the checkbox's touch target, so a tap anywhere on it toggles the
        // box.
        ck_bk.setTouchFilter(view -> {
            checkBox.toggle();
            return false;
        });

        AlphaTouchListener next_1 = new AlphaTouchListener(lay_txt_share, true);
        next_1.setTouchFilter(view -> {
            // The share and close buttons both clear this flag; the back key and the event path
            // leave it unchanged.
            AppPreferences.setEndGameInvite(hostContext, false);
            ReferralManager referralManager = new ReferralManager();
            referralManager.sendInvite(hostContext, AppUtils.getCorrectUid(hostContext, ((AuthActivity) hostContext).getCurrentUser()), false);

            if (hostContext instanceof AuthActivity) {
                ((AuthActivity) hostContext).logShare("Share and Earn");
            }

            return false;
        });

        AlphaTouchListener next_2 = new AlphaTouchListener(lay_txt_close_break, true);
        next_2.setTouchFilter(view -> {
            AppPreferences.setEndGameInvite(hostContext, false);
            launchGame();
            return false;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        new AnalyticsTracker().logScreen(getActivity(), "end_game_invite");
        if (getView() == null)
            return;

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                launchGame();
                return true;
            }
            return false;
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws on duplicate registration, hence the check; with unregister in onStop,
        // events are handled only while started.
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
        // Only a non-null GameEvent of type 4 returns to the game.
        if (event != null && event.getType() == 4) {
            launchGame();
        }
    }

    /**
     * Opens the game for the inherited language through the wpActivity held by activityRef. It
     * uses the same fixed arguments (24, -1, 1, true) that GameEndGoalFragment passes with appId.
     */
    private void launchGame() {
        ((wpActivity) activityRef.get()).openGame(language, 24, -1, 1, true);
    }
}
