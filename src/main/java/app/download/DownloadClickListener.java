/*
 * Handles taps on a DownloadFragment's status text, acting only when the text has been tagged as
 * failed. When AppUtils.getUserLanguage returns 0 it shows a download-unavailable message. When it
 * returns 1 it asks for confirmation through an ActionDialog backed by a DownloadRetryCallback.
 * For any other value it restarts the category download at once and resets the fragment's progress
 * views. The language, level and stage are fixed when the listener is built, while the category,
 * access flag and views are read from the fragment on each tap.
 */
package app.download;

import android.view.View;

import app.dialogs.ActionDialog;
import app.dialogs.MessageDialog;
import app.resources.ResourceIds;
import app.resources.ResourceIds4;

import com.norvotix.utils.AppUtils;
import com.norvotix.utils.StatsLauncher;

public class DownloadClickListener implements View.OnClickListener {

    public final DownloadFragment fragment;
    public final int languageId;
    public final int levelNumber;
    public final int stageNumber;

    public DownloadClickListener(DownloadFragment downloadFragment, int languageId, int levelNumber, int stageNumber) {
        fragment = downloadFragment;
        this.languageId = languageId;
        this.levelNumber = levelNumber;
        this.stageNumber = stageNumber;
    }

    @Override
    public void onClick(final View v) {
        // The tag equals failTag only after the fragment's showDownloadFailed has run, so taps
        // during a normal download do nothing.
        if (v.getTag() != null && v.getTag().equals(fragment.failTag)) {

            if (AppUtils.getUserLanguage(fragment.context) != 0) {
                if (AppUtils.getUserLanguage(fragment.context) == 1) {

                    ActionDialog grd = new ActionDialog(fragment.context);
                    grd.showSimple(
                            fragment.context.getResources().getString(ResourceIds4.downloadDialogTitle),
                            fragment.context.getResources().getString(ResourceIds4.downloadDialogMessage),
                            fragment.context.getResources().getString(ResourceIds4.downloadDialogCancel),
                            fragment.context.getResources().getString(ResourceIds4.downloadDialogConfirm),
                            true);

                    grd.setActionListeners(new DownloadRetryCallback(this));

                } else if (fragment.context != null) {
                    StatsLauncher.getInstance(fragment.getActivity(), fragment.hasFullAccess).startCategoryDownload(fragment.categoryId, languageId, levelNumber, stageNumber);
                    // Re-tags the bar, swaps the error drawable back to the normal progress
                    // drawable and restarts the animation, undoing what showDownloadFailed set,
                    // then hides the retry text.
                    fragment.progressBar.setTag(fragment.progressKey + "_bar");
                    fragment.animationView.playAnimation();
                    fragment.progressBar.setProgressDrawable(androidx.core.content.ContextCompat.getDrawable(fragment.context, ResourceIds.progressDrawable));
                    fragment.statusText.setVisibility(View.GONE);
                }
            } else {
                new MessageDialog().showDialog(fragment.context, fragment.context.getString(ResourceIds4.downloadUnavailableTitle), fragment.context.getString(ResourceIds4.downloadUnavailableMessage));
            }
        }
    }

}
