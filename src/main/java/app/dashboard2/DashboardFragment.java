/*
 * Shows one dashboard tab, chosen by the "AppID" argument (default 2). It builds the topic list
 * through a DashboardController and reacts to ProgressEvent messages on the EventBus. A load is
 * triggered by event type 101: onResume posts it unless content is already shown, and the handler
 * calls loadDashboard. The controller then reports each topic through onTopicLoaded and ends with
 * onGenerationFinished, which marks the tab done and lets closeProgress replace the loader.
 * dataState follows this cycle as 0 before a load, 1 while one runs and 2 after a finished
 * generation, and it survives recreation through the saved state. Tapping a subtopic opens a game
 * activity whose word list comes from GameListBuilder.
 */
package app.dashboard2;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.norvotix.R;
import com.norvotix.activities.Application;
import com.norvotix.activities.AuthActivity;
import com.norvotix.activities.MainActivity;
import com.norvotix.activities.baseGames.AbcActivity;
import com.norvotix.activities.baseGames.RulesActivity;
import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.StatsLauncher;
import com.google.firebase.perf.metrics.Trace;

import androidx.core.content.ContextCompat;

import app.hand.PrefKeys;

import app.favorites.FavoriteSyncTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dashdata.DashboardListData;
import events.FragmentEvent;
import progress.ProgressEvent;
import model.SubtopicItem;
import model.TopicItem;

import models.WordListParcel;

import app.sync.CourseSyncManager;
import app.sync.UserDataSync;

import tracing.PerformanceTracer;

import app.dashboard4.AccessChecker;
import com.norvotix.utils.BillingManager;
import app.dashboard4.DashboardController;
import app.dashboard4.GameListBuilder;

import java.util.ArrayList;

public class DashboardFragment extends Fragment implements DashboardController.DashboardListener {

    /**
     * Created lazily by the swipe-to-refresh handler and reused across refreshes; each refresh
     * replaces its listener.
     */
    public CourseSyncManager downloadManager;
    /**
     * Whether BillingManager reports the current language as unlocked; refreshed in onViewCreated
     * and loadDashboard and passed to every AccessChecker.getState call here.
     */
    public boolean unlocked;
    public LinearLayout contentLayout;
    public NestedScrollView scrollView;
    /**
     * Created in setupViews; it builds topic views into contentLayout and reports back through the
     * DashboardListener methods below.
     */
    public DashboardController presenter;
    /**
     * Set only for tab 2 and consumed once, when the topic at position 8 loads, to show the
     * tutorial overlay.
     */
    public PrefKeys pendingDownload;

    public int orientation;
    /**
     * Started in onViewCreated with the tab's app name in its label and stopped in
     * onGenerationFinished.
     */
    public Trace loadTrace;

    public View rootView;
    public final int TYPE_FIRST = 0;
    public final int TYPE_SECOND = 1;
    public final int TYPE_THIRD = 2;
    /**
     * Topics indexed by their load position, trimmed to the generation count when a generation
     * ends; tabs other than 1 also pass the whole list to the game screen.
     */
    public final ArrayList<TopicItem> topics = new ArrayList<>();
    /**
     * Language id of the latest load; requestReload compares it with the current language.
     */
    public int lastCourseId = 16;
    /**
     * Tab identity used to filter ProgressEvents and pick the game activity; the "AppID" argument
     * overrides the default of 2.
     */
    public int appId = 2;
    public boolean dialogShown = true;
    /**
     * Restored from "dashDataState"; closeProgress also resets it to 0 when it shows the tutorial
     * panel.
     */
    public int dataState = 0;
    /**
     * Null after every loadDashboard call, since the controller receives its own copy.
     */
    public ArrayList<Integer> pendingIds; // ID-uri reîncărcate între rebuild-uri

    /**
     * An id already queued is skipped, so MainActivity.onTopicsChanged fires only when the queue
     * grows; adding 7 twice notifies once.
     */
    public final void addPendingId(int id) {
        if (pendingIds == null) pendingIds = new ArrayList<>();
        if (!pendingIds.contains(id)) {
            pendingIds.add(id);
            if (getContext() instanceof MainActivity) {
                ((MainActivity) getContext()).onTopicsChanged();
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (orientation != newConfig.orientation)
            orientation = newConfig.orientation;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dash2_main, container, false);
    }

    /**
     * Unregistering here pairs with the registration in onStart, and the controller is told to
     * drop its current generation along with the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (presenter != null) presenter.destroyGeneration();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The isRegistered check stops a second onStart from registering twice, because
        // unregistering happens only in onDestroyView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;

        if (getContext() != null) {
            AppPreferences.isDashFirstStart(getContext(), appId);

            // The argument is read before the trace name, setupViews and the PrefKeys check use
            // appId, so all of them see the chosen tab.
            if (getArguments() != null)
                appId = getArguments().getInt("AppID", 2);

            loadTrace = PerformanceTracer.getInstance().newTrace("Dashboard:" + StatsLauncher.getAppName(appId));
            loadTrace.start();

            // Restores the values written by onSaveInstanceState, falling back to their defaults
            // when a key is absent.
            if (savedInstanceState != null) {
                dialogShown = savedInstanceState.getBoolean("dialogState", true);
                dataState = savedInstanceState.getInt("dashDataState", 0);
            }

            unlocked = BillingManager.getInstance(getContext()).isLanguageUnlocked(AppUtils.getLanguageId(getContext()));
            // Only tab 2 gets a PrefKeys, which onTopicLoaded later hands to the controller's
            // tutorial overlay.
            if (appId == 2) pendingDownload = new PrefKeys();
            setupViews(view);
            setupSwipeRefresh(view);

            // The casts throw ClassCastException unless the host is an AuthActivity whose
            // application is this app's Application class.
            Application application = (Application) ((AuthActivity) getContext()).getApplication();
            if (AppUtils.getUserLanguage(getContext()) != 0 && application.isEnabled())
                showCloudLoading();

            LinearLayout loadingLayout = rootView.findViewById(R.id.ll_dash_message);
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.INVISIBLE);
            }

            if (savedInstanceState != null) {
                dataState = savedInstanceState.getInt("dashDataState");
            }
        }
    }

    /**
     * Finds the scroll view and content container, keeps the content hidden until closeProgress
     * chooses to show it, and creates the controller for the current language and tab; both views
     * must exist in the layout.
     */
    public final void setupViews(View view) {

        if (getContext() == null || view == null) return;

        scrollView = view.findViewById(R.id.nsv_dash_main);
        contentLayout = view.findViewById(R.id.ll_dash_content);

        scrollView.setSmoothScrollingEnabled(true);

        // Tags each tab's scroll view by its id, e.g. "scroll_view_2" for tab 2.
        scrollView.setTag("scroll_view_" + appId);

        contentLayout.setVisibility(View.INVISIBLE);

        presenter = new DashboardController(getContext(),
                getContext() == null ? 0 : AppUtils.getLanguageId(getContext()),
                appId, scrollView, contentLayout);
    }

    /**
     * Pull-to-refresh syncs user data, clears this tab's sync flag and starts a new course
     * download, whose outcome is handled by the listener installed below.
     */
    public final void setupSwipeRefresh(View view) {

        if (view != null) {
            SwipeRefreshLayout refresh = view.findViewById(R.id.srf_dash_main);

            if (refresh != null) {
                refresh.setColorSchemeResources(R.color.refresh_indicator);

                refresh.setRefreshing(false);

                refresh.setOnRefreshListener(() -> {

                    if (getContext() != null) {

                        // The spinner is stopped at once, and progress is shown through the
                        // dashboard's own loaders and events instead.
                        refresh.setRefreshing(false);

                        Application application = (Application) ((AuthActivity) getContext()).getApplication();

                        // While the application reports isEnabled, a refresh does nothing beyond
                        // stopping the spinner.
                        if (application.isEnabled()) return;

                        int languageId = AppUtils.getLanguageId(getContext());

                        UserDataSync userDataSync = new UserDataSync();
                        userDataSync.sync(getContext());

                        AppPreferences.setSynchronizationStatus(getContext(), languageId, appId, false);

                        if (downloadManager == null) {
                            downloadManager = new CourseSyncManager();
                        }

                        // Only onDownloaded, onFinished and onCancelled act on the outcome; the
                        // other callbacks just return false.
                        downloadManager.setListener(new CourseSyncManager.SyncListener() {
                            @Override
                            public boolean onStartDownload(int course, final int appID) {
                                return false;
                            }

                            @Override
                            public boolean onProgress(int courseId, final int appID) {
                                return false;
                            }

                            @Override
                            public boolean onDownloaded(int course, final int appID, final boolean downloaded) {
                                if (getContext() != null) {
                                    // On success this posts FragmentEvent type 4 for the
                                    // callback's appID. On failure it clears this tab's done flag
                                    // and posts ProgressEvent 101 for the fragment's appId, which
                                    // onMessageEvent turns into a reload.
                                    if (downloaded) {
                                        EventBus.getDefault().post(new FragmentEvent(4, appID, false));
                                    } else {
                                        AppPreferences.unsetDashTabApp(getContext(), appId);
                                        EventBus.getDefault().post(new ProgressEvent(appId, 101));
                                    }
                                }

                                return false;
                            }

                            @Override
                            public boolean onSaved(int course, final int appID) {
                                return false;
                            }

                            @Override
                            public boolean onFinished(int course, final int appID) {
                                if (getContext() != null) {
                                    new FavoriteSyncTask(getContext()).executeNow();
                                }

                                return false;
                            }

                            @Override
                            public boolean onCancelled(int course, final int appID) {
                                // A cancelled download asks for a reload of the reported app id,
                                // which requestReload skips when topics are already loaded.
                                requestReload(appID);

                                return false;
                            }
                        });

                        downloadManager.startForCourse(getContext(), languageId, appId, 1);
                    }
                });
            }
        }
    }

    /**
     * Builds the extras for a game screen and starts it for result with request code 777. Tab 1
     * opens RulesActivity for gameTypeFlag 2 and AbcActivity otherwise, and every other tab opens
     * wpActivity. The host must be MainActivity.
     */
    public final void openGame(int gameTypeFlag, String topicTitleGame, String subtopicTitleGame, int topicID, int subtopicID, boolean tutorialAlphabet, int goBackPosition) {

        if (getContext() != null) {
            Intent intent = new Intent(getContext(), appId == 1 ?
                    (gameTypeFlag == 2 ? RulesActivity.class : AbcActivity.class) : wpActivity.class);

            Bundle bundle = new Bundle();
            bundle.putInt("gameTypeFlag", gameTypeFlag);
            bundle.putInt("reviewAppID", appId);
            bundle.putInt("TopicID", topicID);
            bundle.putInt("SubtopicID", subtopicID);
            bundle.putString("TopicTitleGame", topicTitleGame);
            bundle.putString("SubtopicTitleGame", subtopicTitleGame);
            // The color theme cycles from 1 to 6 with the position: goBackPosition 7 gives (7 % 6)
            // + 1 = 2.
            bundle.putInt("colorTheme", (goBackPosition % 6) + 1);


            // The word ids come from GameListBuilder, fed both language ids, this tab's access
            // level, the topic, the subtopic and the saved settings.
            bundle.putParcelable("listWordsID", new WordListParcel(new GameListBuilder(getContext(),
                    gameTypeFlag, AppUtils.getLanguageId(getContext()), AppUtils.getSavedLanguageId(getContext()),
                    new AccessChecker(getContext()).getAccessLevel(appId), topicID, subtopicID,
                    AppPreferences.getSettings(getContext())).build(appId)));

            // Tabs other than 1 also carry their position and the full topic list wrapped in
            // DashboardListData, while only tab 1 carries tutorialAlphabet.
            if (appId != 1) {
                bundle.putInt("topicPosition", goBackPosition);
                bundle.putParcelable("wpDashboardListData", new DashboardListData(topics));
            }

            if (appId == 1)
                bundle.putBoolean("tutorialAlphabet", tutorialAlphabet);

            intent.putExtras(bundle);
            ((MainActivity) getContext()).startActivityForResult(intent, 777);

            // From API 34 (UPSIDE_DOWN_CAKE) the transition overload also takes a background
            // color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ((MainActivity) getContext()).overridePendingTransition(AppUtils.isCurrentLevelPaid(getContext()) ? R.anim.game_enter_alt : R.anim.game_enter,
                        AppUtils.isCurrentLevelPaid(getContext()) ? R.anim.game_exit_alt : R.anim.game_exit,
                        ContextCompat.getColor(getContext(), R.color.transition_background));
            } else {
                ((MainActivity) getContext()).overridePendingTransition(AppUtils.isCurrentLevelPaid(getContext()) ? R.anim.game_enter_alt : R.anim.game_enter,
                        AppUtils.isCurrentLevelPaid(getContext()) ? R.anim.game_exit_alt : R.anim.game_exit);
            }
        }
    }

    /**
     * Starts the main loader only when it is INVISIBLE, so repeated calls do not restart it, and
     * picks the asset by theme. Content, message panel and tutorial panel are hidden in every
     * case.
     */
    public final void showLoading() {

        if (rootView != null) {
            LottieAnimationView loader = rootView.findViewById(R.id.lav_dash_main_loader);

            if (loader != null && loader.getVisibility() == View.INVISIBLE) {
                if (AppUtils.isDarkTheme(getContext()))
                    loader.setAnimation("loading_data_general_dark.json");
                else
                    loader.setAnimation("loading_data_general.json");

                loader.playAnimation();
                loader.setVisibility(View.VISIBLE);

                // Fades in over 650 ms from whatever alpha the loader was left at; closeProgress
                // leaves it at 0.
                loader.animate().alpha(1f).setDuration(650).start();
            }

            if (contentLayout != null) contentLayout.setVisibility(View.INVISIBLE);

            LinearLayout loadingLayout = rootView.findViewById(R.id.ll_dash_message);
            if (loadingLayout != null) loadingLayout.setVisibility(View.INVISIBLE);

            View includeView = rootView.findViewById(R.id.ll_dash_include);
            if (includeView != null) includeView.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the main loader and decides what replaces it: the topic content, the tutorial panel
     * with its download action, or the message panel. It does nothing unless the activity is alive
     * and the view exists.
     */
    public final void closeProgress(int appID) {
        if (getActivity() != null && !getActivity().isFinishing() && getContext() != null && rootView != null) {

            LottieAnimationView loader = rootView.findViewById(R.id.lav_dash_main_loader);

            // The view is hidden before its fade starts, so it vanishes at once, and the alpha
            // ends at 0 ready for the next fade-in in showLoading.
            if (loader != null && loader.getVisibility() == View.VISIBLE) {
                loader.setVisibility(View.INVISIBLE);
                loader.animate().alpha(0f).setDuration(650).start();
            }

            LinearLayout loadingLayout = rootView.findViewById(R.id.ll_dash_message);

            if (loadingLayout != null) {
                TextView messageView = loadingLayout.findViewById(R.id.tv_dash_message);
                if (messageView != null)
                    messageView.setText(getResources().getString(R.string.download_data_success_try));
            }

            AccessChecker accessChecker = new AccessChecker(getContext());

            int languageId = AppUtils.getLanguageId(getContext());

            View includeView = rootView.findViewById(R.id.ll_dash_include);
            if (includeView != null) {
                int userState;

                ((TextView) includeView.findViewById(R.id.include_tutorial_title)).setText(getResources().getString(R.string.cv_tutorial_title));
                ((TextView) includeView.findViewById(R.id.include_tutorial_message)).setText(getResources().getString(R.string.cv_tutorial_message));

                int accessState = accessChecker.getState(languageId, unlocked);

                // userState is 0 only for tab 1 with a language descriptor and access state 3 or
                // 5; every other case gives 1.
                if (appID == 1 && AppUtils.hasLanguageDescriptor(getContext(), languageId) && (accessState == 3 || accessState == 5)) {
                    userState = 0;
                } else
                    userState = 1;

                // Because && binds tighter than ||, this reads (appID != 2 && appID != 3) ||
                // descriptor present, so only tabs 2 and 3 need a descriptor for their own app.
                boolean isDescriptorForAppID = appID != 2 && appID != 3 || AppUtils.hasLanguageDescriptorForApp(getContext(), appID, languageId);

                // Content is shown when topics exist and the tab is ready: tabs other than 1 need
                // the descriptor result above, and tab 1 needs userState 1. This test uses the
                // fragment's appId, while the checks above use the appID argument.
                if (!topics.isEmpty() && (appId != 1 && isDescriptorForAppID || appId == 1 && userState != 0)) {
                    if (loadingLayout != null) loadingLayout.setVisibility(View.INVISIBLE);
                    includeView.setVisibility(View.GONE);

                    if (contentLayout != null) contentLayout.setVisibility(View.VISIBLE);

                    return;
                }

                if (contentLayout != null) contentLayout.setVisibility(View.INVISIBLE);

                // The tutorial panel appears for userState 0, or for state 5 with a descriptor.
                // Tab 2 with state 5, a descriptor and no topics lands here, and anything else
                // gets the message panel.
                if (userState == 0 || accessState == 5 && AppUtils.hasLanguageDescriptor(getContext(), languageId)) {
                    if (loadingLayout != null)
                        loadingLayout.setVisibility(View.INVISIBLE);

                    dataState = 0;
                    includeView.setVisibility(View.VISIBLE);

                    // For language 4 the tag is "1_4_1_1", so the bar's tag becomes "1_4_1_1_bar".
                    String dataTag = "1_" + languageId + "_" + 1 + "_" + 1;

                    LottieAnimationView lottieAnimationView = rootView.findViewById(R.id.lav_dash_loadprogress);
                    lottieAnimationView.playAnimation();

                    TextView actionView = rootView.findViewById(R.id.tv_dash_tutorial_action);
                    ProgressBar progressBar = rootView.findViewById(R.id.pb_dash_tutorial);

                    progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progress_tutorial_loading));

                    actionView.setVisibility(View.GONE);
                    progressBar.setTag(dataTag + "_bar");

                    // In state 5 the download waits for the user: the animation pauses, the bar
                    // empties and shows the pending drawable, and the action button appears with
                    // an ActionClickListener that restores the loading look when the download
                    // starts.
                    if (accessChecker.getState(languageId, unlocked) == 5) {
                        lottieAnimationView.pauseAnimation();

                        progressBar.setProgress(0);
                        progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progress_tutorial_pending));

                        actionView.setVisibility(View.VISIBLE);

                        actionView.setOnClickListener(new ActionClickListener(this, accessChecker, languageId, lottieAnimationView, progressBar, actionView));
                    }

                } else {
                    if (loadingLayout != null) loadingLayout.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    /**
     * Shows the cloud loader only when getUserLanguage is non-zero and the loader is INVISIBLE; a
     * zero value hides it instead.
     */
    public final void showCloudLoading() {

        if (getContext() != null && rootView != null) {

            if (AppUtils.getUserLanguage(getContext()) != 0) {
                LottieAnimationView loader = rootView.findViewById(R.id.lav_dash_cloud_loader);

                if (loader != null && loader.getVisibility() == View.INVISIBLE) {
                    if (AppUtils.isDarkTheme(getContext()))
                        loader.setAnimation("loading_data_cloud_dark.json");
                    else
                        loader.setAnimation("loading_data_cloud_light.json");

                    loader.playAnimation();
                    loader.setVisibility(View.VISIBLE);

                    loader.animate().alpha(1f).setDuration(450).start();
                }
            } else {
                hideCloudAnimation();
            }
        }
    }

    /**
     * Hides the view at once and runs a 450 ms fade-out on it; the Lottie animation itself is
     * cancelled only when that fade ends.
     */
    public final void hideCloudAnimation() {

        if (getContext() == null || rootView == null) return;

        LottieAnimationView loader = rootView.findViewById(R.id.lav_dash_cloud_loader);

        if (loader != null && loader.getVisibility() == View.VISIBLE) {
            loader.setVisibility(View.INVISIBLE);

            Animation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(450);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());

            loader.startAnimation(animation);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    loader.cancelAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Posts FragmentEvent type 4 for this tab with a copy of the queued ids, so ids added later do
     * not alter the posted list; the queue itself is left in place.
     */
    public final void postPendingTopics() {
        if (pendingIds == null || pendingIds.isEmpty()) return;
        EventBus.getDefault().post(new FragmentEvent(4, appId, false, new ArrayList<>(pendingIds)));
    }

    /**
     * Marks a load as running and refreshes the unlock flag and language before rebuilding. If
     * topics exist, the rebuild gets copies of them and of the pending ids; an empty list means a
     * first load with nulls.
     */
    public final void loadDashboard() {
        if (getContext() == null || rootView == null) return;

        dataState = 1;
        unlocked = BillingManager.getInstance(getContext()).isLanguageUnlocked(AppUtils.getLanguageId(getContext()));
        lastCourseId = AppUtils.getLanguageId(getContext());

        // For tab 1 any access state other than 2 runs closeProgress now, which can show the
        // tutorial or message panel before any topic arrives.
        if (appId == 1 && new AccessChecker(getContext()).getState(lastCourseId, unlocked) != 2) {
            closeProgress(appId);
        }

        presenter.setDashboardListener(this);

        if (!topics.isEmpty()) {
            presenter.rebuildDashboard(new ArrayList<>(topics),
                    pendingIds != null ? new ArrayList<>(pendingIds) : null);
            pendingIds = null;
            return;
        }

        // Load inițial
        presenter.rebuildDashboard(null, null);
        pendingIds = null;
    }

    /**
     * Acts only while no topics are loaded. A reload is needed after a language change, for tabs 2
     * and 3, or for tab 1 when the user is not free. Tab 1 with the same language and a free user
     * posts nothing.
     */
    public final void requestReload(int targetAppId) {
        if (getContext() == null) return;
        if (!topics.isEmpty()) return;

        int currentLang = AppUtils.getLanguageId(getContext());
        boolean needsReload = lastCourseId != currentLang ||
                targetAppId == 2 ||
                targetAppId == 3 ||
                (targetAppId == 1 && !AppUtils.isFreeUser(getContext()));

        if (needsReload) {
            dataState = 0;
            // This is posted for targetAppId. Other tabs skip it because of the appId filter in
            // onMessageEvent.
            EventBus.getDefault().post(new ProgressEvent(targetAppId, 101));
        }
    }

    /**
     * Runs on the main thread, and events for other tabs are dropped by the appId test. Type 101
     * loads, 102 queues a topic id, 103 posts the queue, 104 and 105 show and hide the cloud
     * loader, and 106 scrolls to the top.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(@Nullable ProgressEvent progressEvent) {
        if (progressEvent != null && getContext() != null) {
            if (progressEvent.getAppId() != appId) return;

            switch (progressEvent.getType()) {
                case 101:
                    // The cast assumes a MainActivity host, and a 101 event is ignored unless the
                    // home tab is selected.
                    if (((MainActivity) getContext()).currentTab != R.id.dash_menu_home) return;
                    // A finished load (2) on a tab not marked done reloads directly. No load yet
                    // (0) shows the loader first. Otherwise, with a controller and the tab not
                    // marked done, the current generation is dropped before reloading. So a tab
                    // marked done ignores 101 unless dataState is 0.
                    if (dataState == 2 && !AppPreferences.isDashTabApp(getContext(), appId)) {
                        loadDashboard();
                    } else if (dataState == 0) {
                        showLoading();

                        loadDashboard();
                    } else if (presenter != null && !AppPreferences.isDashTabApp(getContext(), appId)) {
                        presenter.destroyGeneration();
                        loadDashboard();
                    }
                    break;

                case 102:
                    int targetId = progressEvent.getValue();
                    // Tabs other than 1 map the event value to a topic id through
                    // AppUtils.getTopicId; tab 1 queues the value as given.
                    if (appId != 1) {
                        targetId = AppUtils.getTopicId(getContext(), appId, targetId);
                    }
                    addPendingId(targetId);
                    break;
                case 103:
                    postPendingTopics();

                    break;
                case 104:
                    showCloudLoading();
                    break;
                case 105:
                    hideCloudAnimation();
                    break;
                case 106:
                    // After the appId filter above, this test passes only on tab 2.
                    if (progressEvent.getAppId() == 2 && contentLayout != null && scrollView != null) {
                        scrollView.scrollTo(0, 0);
                    }
                    break;
            }
        }
    }
    /**
     * If the tab is marked done or a load is running, and the content is not hidden (or a load is
     * running), only the queued ids are posted. Otherwise a 101 event asks onMessageEvent to load,
     * as for a fresh tab with dataState 0 that is not marked done.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getContext() != null) {
            if ((AppPreferences.isDashTabApp(getContext(), appId) || dataState == 1)
                    && (contentLayout == null || contentLayout.getVisibility() != View.INVISIBLE || dataState == 1)) {
                postPendingTopics();
            } else {
                EventBus.getDefault().post(new ProgressEvent(appId, 101));
            }
        }
    }

    /**
     * These two keys are read back in onViewCreated.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("dialogState", dialogShown);
        outState.putInt("dashDataState", dataState);
    }

    /**
     * An existing position is replaced, and a position past the end is appended at the end:
     * position 5 with 2 entries lands at index 2.
     */
    @Override
    public void onTopicLoaded(int generation, int position, @Nullable TopicItem model) {
        if (topics.size() > position)
            topics.set(position, model);
        else
            topics.add(model);

        // Converts the bounds' relative offsets into absolute positions: top 100 with offsets 10
        // and 60 gives start 110 and end 160.
        if (position < topics.size() && topics.get(position).getBounds() != null) {
            float topicY = topics.get(position).getBounds().getTop();
            float startY = topics.get(position).getBounds().getStartOffset() + topicY;
            float endY = topics.get(position).getBounds().getEndOffset() + topicY;
            topics.get(position).getBounds().setStart(startY);
            topics.get(position).getBounds().setEnd(endY);
            topics.get(position).getBounds().setTop(topicY);
        }

        // Tabs other than 1 close the main loader once position 4 (the fifth topic) loads, rather
        // than waiting for the generation to finish.
        if (appId != 1 && position >= 4) {
            View loaderView = rootView.findViewById(R.id.lav_dash_main_loader);
            if (loaderView != null && loaderView.getVisibility() == View.VISIBLE) closeProgress(appId);
        }

        if (appId == 2) {
            // The overlay is shown once; clearing pendingDownload keeps later loads of position 8
            // from showing it again.
            if (position == 8) {
                PrefKeys pk = pendingDownload;
                if (pk != null && presenter != null) {
                    presenter.showTutorialOverlay(pk);
                    pendingDownload = null;
                }
            }
        }
    }

    @Override
    public void onTopicClicked(int generation, int position, @NonNull TopicItem model, int id) {

    }

    /**
     * Marks the tab done, sets dataState to 2 and lets closeProgress choose the visible panel; the
     * trace is stopped even without a context.
     */
    @Override
    public void onGenerationFinished(int generation) {
        if (getContext() != null) {
            AppPreferences.setDashTabApp(getContext(), appId);

            dataState = 2;

            // The generation value works as a count: with 10 and 12 child views, views 10 and 11
            // are removed.
            if (contentLayout != null && contentLayout.getChildCount() > generation) {
                contentLayout.removeViews(generation, contentLayout.getChildCount() - generation);
            }

            // Curăță lista
            if (generation > 0 && topics.size() > generation) {
                // Topics past the count are dropped too, but only when generation is above 0.
                topics.subList(generation, topics.size()).clear();
            }

            closeProgress(appId);
        }

        if (loadTrace != null) loadTrace.stop();
    }


    @Override
    public void onSubtopicClicked(int generation, int position, @NonNull TopicItem topic, @NonNull SubtopicItem subItem, int goBackPosition, @NonNull ArrayList<SubtopicItem> subtopics1) {
        if (getContext() != null) {
            // Subtopic id -145 opens the rules game (flag 2) on the second subtopic with
            // tutorialAlphabet true, and does nothing when fewer than two subtopics exist.
            if (subItem.getId() == -145) {
                if (subtopics1.size() > 1)
                    openGame(2, "", "", topic.getId(), subtopics1.get(1).getId(), true, goBackPosition);

            } else {
                // Stores the clicked topic's subtopic list on the matching entry in topics before
                // the game starts, so the list passed to wpActivity includes it.
                for (int i = 0; i < topics.size(); i++) {
                    if (topics.get(i).getId() == topic.getId()) {
                        topics.get(i).setSubtopics(subtopics1);
                        break;
                    }
                }

                int gameTypeFlag;
                if (appId == 1) {
                    // Tab 1 uses flag 1 for the first position or a priority language and flag 2
                    // otherwise; other tabs always use 8.
                    gameTypeFlag = goBackPosition == 0 || AppUtils.isPriorityLanguage(getContext()) ? 1 : 2;
                } else {
                    gameTypeFlag = 8;
                }


                if (appId == 1) {
                    // With flag 2 the game title is the first half of the subtopic title: a
                    // 9-character title gives its first 4 characters.
                    openGame(gameTypeFlag, gameTypeFlag == 2 ? subItem.getTitle().substring(0, subItem.getTitle().length() / 2) : topic.getTitle(), subItem.getTitle(), topic.getId(), subItem.getId(), false, goBackPosition);
                } else {
                    openGame(gameTypeFlag, topic.getTitle(), subItem.getTitle(), topic.getId(), subItem.getId(), false, goBackPosition);
                }
            }
        }
    }

    /**
     * A locked item only brings up the main loader.
     */
    @Override
    public void onLockedClicked() {
        showLoading();
    }
}
