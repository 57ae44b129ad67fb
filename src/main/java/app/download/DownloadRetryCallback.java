/*
 * Answers the retry dialog opened by DownloadClickListener: confirming restarts the category
 * download with the listener's language, level and stage and resets the fragment's progress views,
 * while cancelling changes nothing.
 */
package app.download;

import android.view.View;

import app.dialogs.ActionDialog;
import app.resources.ResourceIds;

import com.norvotix.utils.StatsLauncher;

public class DownloadRetryCallback implements ActionDialog.ActionListener {

    public final DownloadClickListener clickListener;

    public DownloadRetryCallback(DownloadClickListener downloadClickListener) {
        clickListener = downloadClickListener;
    }

    @Override
    public boolean onConfirm() {
        // Skipped while the fragment's context is null, as it is before initViews has run or while
        // the fragment is detached.
        if (clickListener.fragment.context != null) {
            StatsLauncher.getInstance(clickListener.fragment.getActivity(), clickListener.fragment.hasFullAccess).startCategoryDownload(clickListener.fragment.categoryId, clickListener.languageId, clickListener.levelNumber, clickListener.stageNumber);
            clickListener.fragment.progressBar.setTag(clickListener.fragment.progressKey + "_bar");
            clickListener.fragment.animationView.playAnimation();
            clickListener.fragment.progressBar.setProgressDrawable(androidx.core.content.ContextCompat.getDrawable(clickListener.fragment.context, ResourceIds.progressDrawable));
            clickListener.fragment.statusText.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public boolean onCancel() {
        return false;
    }

}
