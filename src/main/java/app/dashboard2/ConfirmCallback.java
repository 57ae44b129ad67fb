/*
 * Handles the confirm and cancel actions of the download dialog opened by ActionClickListener.
 * Confirm repeats that listener's direct-download branch on the same fragment and views, and both
 * callbacks return false.
 */
package app.dashboard2;

import android.view.View;

import com.norvotix.R;
import com.norvotix.utils.StatsLauncher;

import androidx.core.content.ContextCompat;

import app.dialogs.ActionDialog;

class ConfirmCallback implements ActionDialog.ActionListener {
    private final ActionClickListener listener;

    ConfirmCallback(ActionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onCancel() {
        return false;
    }

    @Override
    public boolean onConfirm() {
        // Without a context the StatsLauncher instance and the drawable lookup cannot be made, so
        // the confirm then changes nothing.
        if (listener.fragment.getContext() != null) {
            StatsLauncher.getInstance(
                            listener.fragment.getContext(),
                            listener.fragment.unlocked)
                    .startDownload(true);

            listener.lottieView.playAnimation();

            listener.progressBar.setProgressDrawable(
                    ContextCompat.getDrawable(
                            listener.fragment.getContext(),
                            R.drawable.progress_tutorial_loading));

            listener.retryButton.setVisibility(View.GONE);
        }

        return false;
    }
}
