/*
 * Handles a tap on the tutorial download action that DashboardFragment.closeProgress attaches in
 * access state 5. A tap is ignored unless the fragment still has a context and AccessChecker
 * reports state 5 for the stored language. What happens next depends on AppUtils.getUserLanguage.
 * For 1, the tap opens an ActionDialog whose confirm path runs through ConfirmCallback. For any
 * other non-zero value, it starts the StatsLauncher download at once and puts the views in their
 * loading look. For 0, it only shows an offline message.
 */
package app.dashboard2;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.norvotix.R;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.StatsLauncher;

import androidx.core.content.ContextCompat;

import app.dialogs.ActionDialog;
import app.dialogs.MessageDialog;

import app.dashboard4.AccessChecker;

class ActionClickListener implements View.OnClickListener {
    /**
     * The fields are package-private so ConfirmCallback can reach the fragment and the three views
     * and repeat the same download steps.
     */
    final DashboardFragment fragment;
    final AccessChecker checker;
    final int languageId;
    final LottieAnimationView lottieView;
    final ProgressBar progressBar;
    final TextView retryButton;

    ActionClickListener(
            DashboardFragment fragment,
            AccessChecker checker,
            int languageId,
            LottieAnimationView lottieView,
            ProgressBar progressBar,
            TextView retryButton) {
        this.fragment = fragment;
        this.checker = checker;
        this.languageId = languageId;
        this.lottieView = lottieView;
        this.progressBar = progressBar;
        this.retryButton = retryButton;
    }

    @Override
    public void onClick(View view) {
        if (fragment.getContext() == null) return;
        // The state is read again on every tap rather than trusted from the moment the listener
        // was attached.
        if (checker.getState(languageId, fragment.unlocked) != 5) return;

        if (AppUtils.getUserLanguage(fragment.getContext()) != 0) {
            if (AppUtils.getUserLanguage(fragment.getContext()) == 1) {
                ActionDialog actionDialog = new ActionDialog(fragment.getContext());
                actionDialog.showSimple(
                        fragment.getResources().getString(R.string.cv_dialog_title),
                        fragment.getResources().getString(R.string.cv_dialog_message),
                        fragment.getResources().getString(R.string.cv_dialog_cancel),
                        fragment.getResources().getString(R.string.cv_dialog_ok),
                        true);
                // The download starts only if the user confirms the dialog, through
                // ConfirmCallback.onConfirm, which reuses this listener's views.
                actionDialog.setActionListeners(new ConfirmCallback(this));
            } else {
                StatsLauncher.getInstance(fragment.getContext(), fragment.unlocked).startDownload(true);
                lottieView.playAnimation();
                progressBar.setProgressDrawable(
                        ContextCompat.getDrawable(fragment.getContext(), R.drawable.progress_tutorial_loading));
                retryButton.setVisibility(View.GONE);
            }
        } else {
            new MessageDialog().showDialog(
                    fragment.getContext(),
                    fragment.getString(R.string.cv_dialog_user_offline_title),
                    fragment.getString(R.string.cv_dialog_user_offline_message));
        }
    }
}
