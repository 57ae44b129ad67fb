/*
 * Shows the progress of a content download and hands over to the game screens when it finishes, in
 * one of four modes read from the arguments. Mode 0 downloads the default category's first stage.
 * Modes 1 and 3 download presentation items built from itemList. Mode 2 downloads everything
 * behind a loading animation, with no progress bar or status text. onCreateView reads the
 * arguments and picks the layout; onViewCreated then sets the access flag, progress key and views
 * and starts the download. After that, DownloadStatusEvents whose key matches drive the progress,
 * failure and completion handling, and EventBus delivers them only between onStart and onStop.
 */
package app.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.norvotix.activities.baseGames.AbstractActivity;
import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.StatsLauncher;

import app.dashboard4.AccessChecker;
import app.dialogs.ActionDialog;
import app.dialogs.MessageDialog;
import app.game.quiz.BaseGameFragment;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIds4;
import app.status.DownloadStatusEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.animation.ProgressAnimation;
import app.events.GameEvent;

import org.greenrobot.eventbus.ThreadMode;

import app.levels.LevelGroup;

import java.util.ArrayList;

public class DownloadProgressFragment extends BaseGameFragment {

    /**
     * Stays 0 unless resource_arg_4 sets it: 0 selects the category download, 1 and 3 the item
     * downloads, and 2 the full download with the loading layout.
     */
    public int mode = 0;
    public int languageId;
    public int categoryId;
    public int subjectId;
    public int lessonId;
    public int levelNumber;
    public int stageNumber;
    /**
     * Mode 0 builds category_language_level_stage, for example 2_1_1_1, while modes 1 to 3 share
     * the fixed key favourite_progress.
     */
    public String progressKey;
    public final String failTag = "download_fail";
    /**
     * These views are looked up only when mode is not 2, so in mode 2 they stay null; every method
     * that touches them either checks the mode or is reached only outside mode 2.
     */
    public TextView statusText;
    public ProgressBar progressBar;
    public LottieAnimationView animationView;
    public boolean hasFullAccess;

    /**
     * Raw list set through setItemList; modes 1 and 3 turn it into presentation items when the
     * download starts, which can already happen in onViewCreated, so it has to be set before then.
     */
    public ArrayList itemList;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GameEvent gameEvent) {
        // Type 1 closes the hosting activity with its transition when that activity is an
        // AbstractActivity; other types are ignored.
        if (gameEvent != null) {
            switch (gameEvent.getType()) {
                case 1:
                    if (getActivity() instanceof AbstractActivity)
                        ((AbstractActivity) getActivity()).finishWithTransition();
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadStatusEvent event) {
        if (event != null && event.getKey().equals(progressKey)) {
            switch (event.getStatus()) {
                // Status 2 shows the retry state, status 1 records the finished download and hands
                // over to the activity, and status 3 animates the bar toward the reported
                // progress.
                case 2:
                    showDownloadFailed();
                    break;
                case 1:
                    // Mode 2 opens the game directly, and the other modes load the game list for
                    // the subject and lesson from the arguments; both go through the activity held
                    // in activityRef, which must be a wpActivity.
                    AppPreferences.setDownloadFinished(getActivity(), true);
                    if (mode == 2) ((wpActivity) activityRef.get()).openGameByType();
                    else ((wpActivity) activityRef.get()).loadGameList(subjectId, lessonId);
                    break;
                case 3:
                    if (mode != 2) {
                        // Animates from the bar's current value to the event's value over 250 ms
                        // at constant speed, for example from 40 to 65; mode 2 is skipped because
                        // it has no progress bar.
                        Animation progressAnimation = new ProgressAnimation(progressBar, progressBar.getProgress(), event.getProgress());
                        progressAnimation.setDuration(250);
                        progressAnimation.setInterpolator(new LinearInterpolator());
                        progressBar.startAnimation(progressAnimation);
                    }
                    break;
            }
        }
    }

    public DownloadProgressFragment() {
    }

    public void setItemList(ArrayList itemList) {
        this.itemList = itemList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read here rather than in onViewCreated because the mode decides which
        // layout to inflate. Without arguments every field keeps its default, including languageId
        // 0; with arguments but no resource_arg_5, the app's language id is used.
        Bundle args = getArguments();

        if (args != null) {
            if (args.containsKey("resource_arg_1"))
                categoryId = args.getInt("resource_arg_1");
            if (args.containsKey("resource_arg_2"))
                subjectId = args.getInt("resource_arg_2");
            if (args.containsKey("resource_arg_3"))
                lessonId = args.getInt("resource_arg_3");
            if (args.containsKey("resource_arg_4"))
                mode = args.getInt("resource_arg_4");
            if (args.containsKey("resource_arg_5"))
                languageId = args.getInt("resource_arg_5");
            else languageId = AppUtils.getLanguageId(getActivity());
        }

        if (mode == 2)
            return inflater.inflate(ResourceIds3.downloadLoadingLayout, container, false);
        else return inflater.inflate(ResourceIds3.downloadProgressLayout, container, false);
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Mode 3 always counts as full access, overriding the billing result before it reaches
        // AccessChecker and StatsLauncher.
        hasFullAccess = BillingManager.getInstance(getActivity()).hasFullAccess(languageId);
        if (mode == 3) hasFullAccess = true;

        if (mode == 2) {
            LottieAnimationView lottieAnimationView = view.findViewById(ResourceIds2.loadingAnimation);
            if (lottieAnimationView != null)
                lottieAnimationView.setAnimation(AppUtils.isDarkTheme(getContext()) ? "loading_data_general_dark.json" : "loading_data_general.json");
        }

        // The lookup uses categoryId as given, so -1 is looked up before it becomes 2 below. Level
        // and stage fall back to 1 without a category or stage list, and a non-null list must hold
        // at least one stage.
        LevelGroup category = AppUtils.getDefaultCategory(getActivity(),categoryId, languageId);

        if (category != null && category.getStages() != null) {
            levelNumber = category.getLevelNumber();
            stageNumber = category.getStages().get(0).getStageNumber();
        } else {
            levelNumber = 1;
            stageNumber = 1;
        }

        // From here on -1 means category 2, in the mode 0 key, in the download request and in
        // isDownloadComplete.
        if (categoryId == -1) categoryId = 2;

        //for bar check
        if (mode == 1 || mode == 2 || mode == 3)
            progressKey = "favourite_progress";
        else
            progressKey = categoryId + "_" + languageId + "_" + levelNumber + "_" + stageNumber;

        // The views are wired before any state check or download start, because showDownloadFailed
        // and the start paths write to them.
        if (mode != 2) {
            statusText = view.findViewById(ResourceIds2.downloadStatusText);
            animationView = view.findViewById(ResourceIds2.downloadAnimation);
            animationView.playAnimation();

            progressBar = view.findViewById(ResourceIds2.downloadProgressBar);
            progressBar.setTag(progressKey + "_bar");

            statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a tap after showDownloadFailed has tagged the text restarts the flow;
                    // taps during a running download do nothing.
                    if (v.getTag() != null && v.getTag().equals(failTag)) {
                        startDownloadFlow();
                    }
                }
            });
        }

        // Mode 0 only: a download state of 5 shows the retry state
        if (isDownloadComplete() && mode == 0) {
            showDownloadFailed();
        }

        // Modes 1 to 3 start through handleDownloadState, and mode 0 or any unlisted mode through
        // startDownloadFlow; both start at once unless user language 1 shows a confirmation dialog
        // first or 0 blocks the download.
        if (mode == 1 || mode == 2 || mode == 3) {
            handleDownloadState();
        } else {
            startDownloadFlow();
        }
    }

    /**
     * True only when AccessChecker reports state 5 for the default level and first stage; a
     * missing category or any exception, such as one from an empty stage list, gives false.
     */
    public final boolean isDownloadComplete() {
        LevelGroup category = AppUtils.getDefaultCategory(getActivity(), categoryId, languageId);
        if (category != null) {
            try {
                int defaultLevel = category.getLevelNumber();
                int defaultStage = category.getStages().get(0).getStageNumber();
                AccessChecker checker = new AccessChecker(getActivity());
                int state = checker.getDownloadState(languageId, categoryId, defaultLevel, defaultStage, hasFullAccess);
                return state == 5;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Issues the StatsLauncher call that matches the mode, and an unlisted mode starts nothing;
     * modes 1 and 3 differ only in which AppUtils helper turns itemList into the items to fetch.
     */
    public final void startDownloadService() {
        switch (mode) {
            case 0:
                StatsLauncher.getInstance(getActivity(), hasFullAccess).startCategoryDownload(categoryId, languageId, levelNumber, stageNumber);
                break;
            case 1:
                StatsLauncher.getInstance(getActivity(), hasFullAccess).startItemsDownload(languageId, AppUtils.getPresentationItems(getActivity(), languageId, itemList));
                break;
            case 2:
                StatsLauncher.getInstance(getActivity(), hasFullAccess).startAllDownload();
                break;
            case 3:
                StatsLauncher.getInstance(getActivity(), hasFullAccess).startItemsDownload(languageId, AppUtils.getPresentationItemsAlt(getActivity(), languageId, itemList));
                break;
        }
    }

    /**
     * Start path for modes 1 to 3. User language 0 shows the retry state and an unavailable
     * message, 1 shows a confirmation dialog whose cancel closes an AbstractActivity host, and any
     * other value starts at once. View updates are skipped in mode 2, where the views do not
     * exist.
     */
    public final void handleDownloadState() {
        if (AppUtils.getUserLanguage(getActivity()) != 0) {
            if (AppUtils.getUserLanguage(getActivity()) == 1) {

                ActionDialog grd = new ActionDialog(getActivity());
                grd.showSimple(
                        getResources().getString(ResourceIds4.downloadDialogTitle),
                        getResources().getString(ResourceIds4.downloadDialogMessage),
                        getResources().getString(ResourceIds4.downloadDialogCancel),
                        getResources().getString(ResourceIds4.downloadDialogConfirm),
                        true);

                grd.setActionListeners(new ActionDialog.ActionListener() {
                    @Override
                    public boolean onConfirm() {
                        if (getActivity() != null) {
                            startDownloadService();
                            // Every mode, unlisted ones included through default, falls into the
                            // same body, so the switch does not change behaviour; only the mode 2
                            // check inside does.
                            switch (mode) {
                                default:
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                    if (mode != 2) {
                                        progressBar.setTag(progressKey + "_bar");
                                        animationView.playAnimation();
                                        progressBar.setProgressDrawable(androidx.core.content.ContextCompat.getDrawable(getActivity(), ResourceIds.progressDrawable));
                                        statusText.setVisibility(View.GONE);
                                    }
                                    break;
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean onCancel() {
                        if (getActivity() instanceof AbstractActivity)
                            ((AbstractActivity) getActivity()).finishWithTransition();
                        return false;
                    }
                });
            } else if (getActivity() != null) {
                startDownloadService();
                switch (mode) {
                    default:
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        if (mode != 2) {
                            progressBar.setTag(progressKey + "_bar");
                            animationView.playAnimation();
                            progressBar.setProgressDrawable(androidx.core.content.ContextCompat.getDrawable(getActivity(), ResourceIds.progressDrawable));
                            statusText.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        } else {
            showDownloadFailed();
            new MessageDialog().showDialog(getActivity(), getString(ResourceIds4.downloadUnavailableTitle), getString(ResourceIds4.downloadUnavailableMessage));
        }
    }

    /**
     * Start path for mode 0's first start and for the retry tap, which exists only outside mode 2,
     * so it writes to the views without a mode check. Unlike handleDownloadState, cancelling
     * closes the activity only in modes 1 to 3, and user language 0 shows the message without the
     * retry state.
     */
    public final void startDownloadFlow() {
        if (AppUtils.getUserLanguage(getActivity()) != 0) {
            if (AppUtils.getUserLanguage(getActivity()) == 1) {

                ActionDialog grd = new ActionDialog(getActivity());
                grd.showSimple(
                        getResources().getString(ResourceIds4.downloadDialogTitle),
                        getResources().getString(ResourceIds4.downloadDialogMessage),
                        getResources().getString(ResourceIds4.downloadDialogCancel),
                        getResources().getString(ResourceIds4.downloadDialogConfirm),
                        true);

                grd.setActionListeners(new ActionDialog.ActionListener() {
                    @Override
                    public boolean onConfirm() {
                        if (getActivity() != null) {
                            startDownloadService();
                            // Restores the bar tag, normal drawable and animation that
                            // showDownloadFailed changed, and hides the retry text.
                            progressBar.setTag(progressKey + "_bar");
                            animationView.playAnimation();
                            progressBar.setProgressDrawable(androidx.core.content.ContextCompat.getDrawable(getActivity(), ResourceIds.progressDrawable));
                            statusText.setVisibility(View.GONE);
                        }
                        return false;
                    }

                    @Override
                    public boolean onCancel() {
                        if ((mode == 1 || mode == 2 || mode == 3) && getActivity() != null)
                            ((AbstractActivity) getActivity()).finishWithTransition();
                        return false;
                    }
                });
            } else if (getActivity() != null) {
                startDownloadService();
                progressBar.setTag(progressKey + "_bar");
                animationView.playAnimation();
                progressBar.setProgressDrawable(androidx.core.content.ContextCompat.getDrawable(getActivity(), ResourceIds.progressDrawable));
                statusText.setVisibility(View.GONE);
            }
        } else {
            new MessageDialog().showDialog(getActivity(), getString(ResourceIds4.downloadUnavailableTitle), getString(ResourceIds4.downloadUnavailableMessage));
        }
    }

    /**
     * Puts the views into the retry state, with an empty bar, the error drawable, a paused
     * animation and visible text tagged failTag; skipped while detached or in mode 2.
     */
    public final void showDownloadFailed() {
        if (getActivity() != null && mode != 2) {
            progressBar.setProgress(0);
            animationView.pauseAnimation();
            progressBar.setProgressDrawable(androidx.core.content.ContextCompat.getDrawable(getActivity(), ResourceIds.progressErrorDrawable));
            statusText.setTag(failTag);
            statusText.setVisibility(View.VISIBLE);
        }
    }
}
