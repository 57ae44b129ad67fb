/*
 * Shows download progress for one category's default level and first stage, and lets the user
 * retry once a failure is reported. initViews reads the category from the arguments, resolves the
 * level and stage, and builds a progress key from them. A DownloadStatusEvent with a matching key
 * and status 2 switches the views to the failed state. The fragment listens on EventBus only
 * between onStart and onStop, and a configuration change rebuilds the layout in place and reruns
 * initViews.
 */
package app.download;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.norvotix.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.dashboard4.AccessChecker;
import com.norvotix.utils.BillingManager;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.status.DownloadStatusEvent;

import app.levels.LevelGroup;

import org.greenrobot.eventbus.ThreadMode;

public class DownloadFragment extends Fragment {

    /**
     * Tag that showDownloadFailed puts on the status text; DownloadClickListener compares the
     * tapped view's tag against it to decide whether a tap retries.
     */
    public final String failTag = "download_fail";
    public Context context;
    public int categoryId;
    /**
     * Built as category_language_level_stage, for example 4_2_1_3 for category 4, language 2,
     * level 1, stage 3; status events are matched against it, and the progress bar is tagged with
     * it plus _bar.
     */
    public String progressKey;
    public TextView statusText;
    public ProgressBar progressBar;
    public LottieAnimationView animationView;
    public boolean hasFullAccess;

    public DownloadFragment() {
    }

    /**
     * The id is stored under resource_arg_1 and read back as categoryId in initViews; without
     * arguments categoryId stays 0.
     */
    public static DownloadFragment newInstance(int modeId) {
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        args.putInt("resource_arg_1", modeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds3.downloadProgressLayout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadStatusEvent event) {
        // Events for other keys are skipped, and among matching ones only status 2 changes
        // anything here.
        if (event != null && event.getKey().equals(progressKey)) {
            switch (event.getStatus()) {
                case 2:
                    showDownloadFailed();
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check stops a repeated onStart from registering the same subscriber
        // twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void initViews(View view) {
        // context is the hosting activity and is null while detached; showDownloadFailed and
        // DownloadRetryCallback skip their view work when it is null.
        context = getActivity();
        Bundle args = getArguments();

        hasFullAccess = BillingManager.getInstance(context).hasFullAccess(AppUtils.getLanguageId(context));

        if (args != null) {
            if (args.containsKey("resource_arg_1"))
                categoryId = args.getInt("resource_arg_1");
        }

        int languageId = AppUtils.getLanguageId(context);
        LevelGroup category = AppUtils.getDefaultCategory(getActivity(), categoryId, languageId);

        int levelNumber;
        int stageNumber;
        // Falls back to level 1, stage 1 when there is no default category or no stage list; a
        // non-null stage list is expected to hold at least one stage.
        if (category != null && category.getStages() != null) {
            levelNumber = category.getLevelNumber();
            stageNumber = category.getStages().get(0).getStageNumber();
        } else {
            levelNumber = 1;
            stageNumber = 1;
        }

        progressKey = categoryId + "_" + languageId + "_" + levelNumber + "_" + stageNumber;

        animationView = view.findViewById(ResourceIds2.downloadAnimation);
        animationView.playAnimation();

        statusText = view.findViewById(ResourceIds2.downloadStatusText);

        progressBar = view.findViewById(ResourceIds2.downloadProgressBar);
        progressBar.setTag(progressKey + "_bar");

        statusText.setOnClickListener(new DownloadClickListener(this, languageId, levelNumber, stageNumber));

        // The animation started above is paused again when isReadyToPlay puts the view straight
        // into the retry state.
        if (isReadyToPlay()) showDownloadFailed();
    }

    /**
     * Returns true for AccessChecker state 5, or for state 3 while the user language is 0; any
     * other state, a missing category, or an exception while reading the first stage gives false.
     */
    private boolean isReadyToPlay() {
        int languageId = AppUtils.getLanguageId(context);
        LevelGroup category = AppUtils.getDefaultCategory(getActivity(), categoryId, languageId);

        if (category != null) {
            try {
                int defaultLevel = category.getLevelNumber();
                int defaultStage = category.getStages().get(0).getStageNumber();

                AccessChecker checker = new AccessChecker(getActivity());
                int state = checker.getDownloadState(languageId, categoryId, defaultLevel, defaultStage, hasFullAccess);

                switch (state) {
                    case 5:
                        return true;
                    case 3:
                        if (AppUtils.getUserLanguage(getContext()) == 0)
                            return true;
                        return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Rebuilds the view in place by clearing the old children, inflating a fresh layout
            // into the same root and running initViews again, which recomputes the key, rebinds
            // the click listener and may show the failed state again.
            ViewGroup contentView = (ViewGroup) getView();
            if (getActivity() != null && contentView != null) {
                contentView.removeAllViewsInLayout();
                View view = onCreateView(getActivity().getLayoutInflater(), contentView, null);
                contentView.addView(view);
                initViews(view);
            }
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Empties the bar, shows the error drawable, pauses the animation, and tags and reveals the
     * status text so the next tap retries; it does nothing before initViews has set context.
     */
    private void showDownloadFailed() {
        if (context != null) {
            animationView.pauseAnimation();
            progressBar.setProgress(0);
            progressBar.setProgressDrawable(androidx.core.content.ContextCompat.getDrawable(context, ResourceIds.progressErrorDrawable));
            statusText.setTag(failTag);
            statusText.setVisibility(View.VISIBLE);
        }
    }

}
