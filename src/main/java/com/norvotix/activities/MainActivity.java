/*
 * Runs the main dashboard: a bottom navigation bar whose items (home, you, tools, store, more)
 * swap tab fragments tagged "dash_bottom_fragment_" plus the item id, with overlay screens (menu,
 * courses, course list, search, placement, referral) stacked in a separate container. Every tab
 * method shares currentTab, isFreshStart and shouldApplyAppearance, which decide whether a
 * selection rebuilds anything. onCreate builds the bar and schedules delayed work at 1500, 3000
 * and 5555 ms. onStart registers for EventBus, so most requests from fragments arrive as numbered
 * DashboardEvent flags in onMessageEvent, and tab changes run 150 ms after a tap; returning
 * activities are routed by request code in onActivityResult.
 */
package com.norvotix.activities;

import android.content.ComponentCallbacks2;
import com.norvotix.utils.Plan;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;


import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.InAppNotificationService;
import com.norvotix.utils.NotificationPublisher;
import com.norvotix.utils.ShareHelper;
import com.norvotix.utils.StatsLauncher;
import com.norvotix.widgets.BottomNavigationBehavior;
import com.norvotix.widgets.textview.TextViewCustom;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.perf.metrics.Trace;
import com.microsoft.clarity.Clarity;
import com.microsoft.clarity.ClarityConfig;

import app.integrity.AchievementManager;
import app.integrity.AlphaTouchListener;
import app.integrity.ConfigLoader;
import app.integrity.LocaleUtils;
import app.integrity.PlacementTest;
import app.integrity.ProgressTracker;
import app.integrity.WordProgressSync;

import events.ActionEvent;

import app.auth2.ProfilePhotoFragment;
import app.challenge.ChallengeRepository;
import app.dashboard.SearchMainFragment;
import app.dashboard2.DashboardFragment;
import app.dashboard4.CourseRepository;
import app.dialogs.ExactAlarmDialog;
import app.dialogs.HtmlPageDialog;
import app.dialogs.LoadingDialog;
import app.dialogs.MessageDialog;
import app.dialogs.PromoManager;
import app.endgame.SubscriptionFragment;
import app.endgame.InAppNotifications;
import app.fragment.PlacementIntroFragment;
import app.hand.PrefKeys;
import app.offer.OfferManager;
import app.offer.PreferenceHelper;
import app.referral.ReferralFragment;
import app.resources.AnimRes;
import app.resources.AnimRes2;
import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.DrawableResourceIds;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds4;
import app.screens.CourseListFragment;
import app.screens.MainCoursesFragment;
import app.sync.UserDataSync;

import base.BaseDashboardActivity;

import dashboard.DashboardToolsFragment;
import dashboard.PremiumIntroFragment;

import database.AlphabetDatabase;
import database.AppDatabase;
import database.DatabaseProvider2;
import database.DatabaseProvider3;
import database.MainDatabase;
import database.PhrasesDatabase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import events.DashboardEvent;

import fj.i0_2;
import fj.k0_2;
import fj.l_2;

import home.HomeFragment;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lessons.LessonState;

import menu.MenuFragment;

import org.greenrobot.eventbus.ThreadMode;

import app.dailygoal.YouFragment;

import progress.ProgressEvent;

import crash.CrashReporter;

import uj.k_2;

import zendesk.support.ProviderStore;
import zendesk.support.RequestProvider;
import zendesk.support.RequestUpdates;
import zendesk.support.Support;

public class MainActivity extends BaseDashboardActivity implements BottomNavigationView.OnNavigationItemSelectedListener, ComponentCallbacks2 {

    /**
     * Bundle key for currentTab; onSaveInstanceState writes it and onCreate reads it back before
     * initializeBottomNavigationBar(true) reselects the tab.
     */
    public final String argumentKey = "main_argument_1";
    /**
     * Looked up again with findViewById in most methods before use. updateStoreTabIcon
     * dereferences it without a check, so setupBottomNavigation must run before it, as onCreate
     * arranges.
     */
    public BottomNavigationView bottomNavigation;
    /**
     * Home tab fragment, created once in showDashboardFragment and then kept: switching tabs only
     * hides it, and coming back shows the same instance and calls its onResume.
     */
    public HomeFragment dashboardFragment;
    /**
     * Set by initFlagButton (through refreshTopBar in onCreate). Flag 4, showCoursesList and
     * restoreSelectedTab change its image or tag, and the first two use it without a null check.
     */
    public ImageView flagImage;
    /**
     * Orientation and layout direction last laid out; onConfigurationChanged compares against them
     * so the top bar is resized only when one of them really changes. onCreate seeds both from the
     * current configuration.
     */
    public int lastOrientation, lastLayoutDirection;
    /**
     * Created in onCreate. checkChallenge and checkGamePopup create one if it is still null, while
     * showPopups, showPopupsDelayed and the event handlers skip their popups when it is null.
     */
    public PromoManager popupManager;
    /** The session started for request 777 is the daily challenge (openVocabularyGame). */
    public boolean challengeSession;
    /**
     * isFreshStart stays true until the end of the first onResume; while true, every tab handler
     * rebuilds its tab even when currentTab already matches. shouldApplyAppearance (set by flag
     * 38, kept across recreation) makes showPopups return early and lets
     * initializeBottomNavigationBar reveal the bar late on the more tab; onResume clears it.
     */
    public boolean isFreshStart = true, shouldApplyAppearance = false;
    /**
     * -1 and null mean no unread support update. checkSupportUpdates fills both, flag 0 passes
     * them to markRequestAsRead, and flag 1 opens that ticket and resets them.
     */
    public int unreadRequestCount = -1;
    public String firstRequestId = null;
    /**
     * Set by flag 44; while true, showPopups adds the extra-lesson popup on the home tab.
     */
    public boolean extraPending = false;
    /**
     * Set when the offer banner starts a purchase and cleared by either billing callback, so
     * repeated taps during one purchase start no second flow.
     */
    public boolean purchaseInProgress = false;
    /**
     * Checks achievement resources in onCreate and is reset in onDestroy.
     */
    public AchievementManager startupManager;
    /**
     * Premium state of the selected course, read again in onCreate, onResume and
     * refreshPremiumState; the stats launcher and the 3000 ms task in onCreate use it.
     */
    public boolean hasPremium;

    /**
     * The locale configuration is applied in the constructor, before any lifecycle callback, and
     * the activity is handed over only through a WeakReference.
     */
    public MainActivity() {
        LocaleUtils.applyConfiguration(new WeakReference<>(this));
        CrashReporter.getInstance().setCustomKey("LocaleUtils", "LocaleUtils");
    }

    /**
     * An action of -1 means the menu opens with no extra action.
     */
    public void openMenu(int MenuID) {
        openMenu(MenuID, -1);
    }

    /**
     * openFrom 2 marks a menu opened as an overlay, while showMoreTab uses 1 for the tab; the
     * session extra is the current time. The tag menu_without_menu is the one
     * showYouTabAfterPurchase and resetToDashboardTab look for when closing overlays.
     */
    public void openMenu(int MenuID, int action) {
        AppPreferences.setMenuScrollPosition(this, 0);

        MenuFragment menu = new MenuFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("session", AppUtils.getCurrentTime());
        bundle.putInt("openFrom", 2);
        bundle.putInt("MenuID", MenuID);
        bundle.putInt("action", action);
        menu.setArguments(bundle);

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(AnimRes2.menuEnter, AnimRes2.menuExit);

        // Handler() uses the calling thread's looper, the main one here. The transaction is built
        // at once but committed 500 ms later, and only while the activity is not finishing; an
        // exception from that late commit is swallowed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() == false) {
                    try {
                        hideBottomNavigation();
                        transaction.add(ResourceIds2.dashOverlayContainer, menu, "menu_without_menu").commitAllowingStateLoss();
                    } catch (Exception ex) {
                    }
                }
            }
        }, 500);
    }

    /**
     * Does nothing while the courses screen (courses_main_fragment) is open or the store is
     * already current. Otherwise it hides the home fragment, removes the other tab fragments and
     * adds a store fragment carrying action. currentTab is set before the bar item is selected, so
     * the selection listener that follows calls back into this method and it returns early.
     */
    public final void showStoreTab(int action) {
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("courses_main_fragment");
            if (fragment != null) return;

            if (currentTab != ResourceIds2.dash_menu_store) {
                FragmentManager fm = getSupportFragmentManager();

                String dashTag = "dash_bottom_fragment_" + ResourceIds2.dash_menu_home;
                Fragment dashFragment = fm.findFragmentByTag(dashTag);

                // The home fragment is hidden, not removed, so showDashboardFragment can show the
                // same instance again instead of creating a new one.
                if (dashboardFragment != null &&
                        fm.findFragmentByTag(dashTag) != null &&
                        dashFragment != null && dashFragment.isAdded()) {

                    fm.beginTransaction().hide(dashFragment).commitAllowingStateLoss();
                }

                removeFragments();

                Fragment newFrag = new app.family.DashboardFragment();
                Bundle args = new Bundle();
                args.putInt("action", action);
                newFrag.setArguments(args);

                fm.beginTransaction()
                        .add(ResourceIds2.dashTabContainer, newFrag, "dash_bottom_fragment_" + ResourceIds2.dash_menu_store)
                        .commitAllowingStateLoss();

                currentTab = ResourceIds2.dash_menu_store;
                updateTabState();

                if (bottomNavigation != null && getPackageManager() != null) {
                    bottomNavigation.setSelectedItemId(ResourceIds2.dash_menu_store);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Opens the store as an overlay after 200 ms with openFrom 2 and action 1, leaving currentTab
     * and the tab fragments as they are; the fragment is added without a tag.
     */
    public void showStoreOverlay() {
        final app.family.DashboardFragment storeFragment = new app.family.DashboardFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("openFrom", 2);
        bundle.putInt("action", 1);
        storeFragment.setArguments(bundle);

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(AnimRes2.menuEnter, AnimRes2.menuExit);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() == false) {
                    try {
                        hideBottomNavigation();
                        transaction.add(ResourceIds2.dashOverlayContainer, storeFragment).commitAllowingStateLoss();
                    } catch (Exception ex) {
                    }
                }
            }
        }, 200);
    }

    /**
     * Same tab switch as showStoreTab, without the courses-screen check. Both possible fragments
     * use the tools tag, so removeFragments and the tag lookups treat them alike.
     */
    public final void showToolsTab(int action) {
        try {
            if (currentTab != ResourceIds2.dash_menu_tools) {
                FragmentManager fm = getSupportFragmentManager();

                String dashTag = "dash_bottom_fragment_" + ResourceIds2.dash_menu_home;
                Fragment dashFragment = fm.findFragmentByTag(dashTag);

                if (dashboardFragment != null &&
                        fm.findFragmentByTag(dashTag) != null &&
                        dashFragment != null && dashFragment.isAdded()) {

                    fm.beginTransaction().hide(dashFragment).commitAllowingStateLoss();
                }

                removeFragments();

                // Without tools access the tab shows PremiumIntroFragment, with the same action
                // argument, in place of DashboardToolsFragment.
                if (AppUtils.hasToolsAccess(this))
                {
                    Fragment newFrag = new DashboardToolsFragment();
                    Bundle args = new Bundle();
                    args.putInt("action", action);
                    newFrag.setArguments(args);

                    fm.beginTransaction()
                            .add(ResourceIds2.dashTabContainer, newFrag, "dash_bottom_fragment_" + ResourceIds2.dash_menu_tools)
                            .commitAllowingStateLoss();
                }
                else
                {
                    Fragment newFrag = new PremiumIntroFragment();
                    Bundle args = new Bundle();
                    args.putInt("action", action);
                    newFrag.setArguments(args);

                    fm.beginTransaction()
                            .add(ResourceIds2.dashTabContainer, newFrag, "dash_bottom_fragment_" + ResourceIds2.dash_menu_tools)
                            .commitAllowingStateLoss();
                }

                currentTab = ResourceIds2.dash_menu_tools;
                updateTabState();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The banner is not built here: DashboardEvent 21, carrying the expire type and date, goes
     * through EventBus to this activity's own flag-21 case. A disabled warning, or a lesson state
     * for which AppUtils.shouldShowWarningStore is false, hides the banner instead.
     */
    public final void checkWarningStore() {
        if (AppPreferences.isWarningStoreDisabled(this) == false) {

            LessonState lessonState = BillingManager.getInstance(this).getLessonState(AppUtils.getSelectedCourseId(this));

            if (AppUtils.shouldShowWarningStore(this, lessonState)) {

                EventBus.getDefault().post(new DashboardEvent(21, lessonState.getExpireType(), lessonState.getExpireDate()));
            } else {
                hideWarningStore();
            }
        } else {
            hideWarningStore();
        }
    }

    /**
     * Same switch as showStoreTab for the you tab, without the courses-screen check; the
     * YouFragment is created without arguments.
     */
    public final void showYouTab(int action) {
        try {
            if (currentTab != ResourceIds2.dash_menu_you) {
                FragmentManager fm = getSupportFragmentManager();

                String dashTag = "dash_bottom_fragment_" + ResourceIds2.dash_menu_home;
                Fragment dashFragment = fm.findFragmentByTag(dashTag);

                if (dashboardFragment != null &&
                        fm.findFragmentByTag(dashTag) != null &&
                        dashFragment != null && dashFragment.isAdded()) {

                    fm.beginTransaction().hide(dashFragment).commitAllowingStateLoss();
                }

                removeFragments();

                Fragment newFrag = new YouFragment();

                fm.beginTransaction()
                        .add(ResourceIds2.dashTabContainer, newFrag, "dash_bottom_fragment_" + ResourceIds2.dash_menu_you)
                        .commitAllowingStateLoss();

                currentTab = ResourceIds2.dash_menu_you;
                updateTabState();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Runs only when AppUtils.isActivityReady is true. An empty course store is seeded with the
     * selected course, so later lists hold at least that one; a non-empty store is left as is.
     */
    public final void initCourses() {
        if (AppUtils.isActivityReady(this)) {
            CourseRepository c = new CourseRepository(this);
            if (c.getAllCourses().isEmpty()) {
                int selectedCourseId = AppUtils.getSelectedCourseId(this);
                c.saveCourse(selectedCourseId);
            }
        }
    }

    /**
     * Re-reads premium for the selected course and posts flag 26, which has no case in
     * onMessageEvent, so only other subscribers react to it.
     */
    public void refreshPremiumState() {
        BillingManager manager = BillingManager.getInstance(this);
        hasPremium = manager.isPremium(AppUtils.getSelectedCourseId(this));
        EventBus.getDefault().post(new DashboardEvent(26));
    }

    /**
     * Clarity starts only when isActivityReady is false and ConfigLoader enables it; each new
     * session link is passed to onClaritySessionStarted.
     */
    public final void initClarity() {
        if (AppUtils.isActivityReady(this) == false) {
            ConfigLoader configLoader = new ConfigLoader();
            if (configLoader.isClarityEnabled(this)) {
                String projectId = "YOUR_CLARITY_PROJECT_ID";
                ClarityConfig config = new ClarityConfig(projectId);
                Clarity.initialize(getApplicationContext(), config);
                Clarity.setOnSessionStartedCallback(sessionLink -> onClaritySessionStarted(sessionLink));
            }
        }
    }

    /**
     * Reached after the challenge download through DownloadedTask and DataExistTask, and does
     * nothing while finishing or paused. A pending count of 0 goes to checkGamePopup, which may
     * launch the game itself; any other count shows the challenge popup.
     */
    public final void checkChallenge() {
        if (isFinishing() || isPaused) {
            return;
        }

        if (new ChallengeRepository().getPendingCount(this) == 0L) {
            checkGamePopup();
        } else {
            if (popupManager == null) {
                popupManager = new PromoManager();
            }
            popupManager.showChallengePopup(this);
        }
    }

    /**
     * After 250 ms the three popups are tried in order: subscription, sign-in, rate. An exception
     * while posting the runnable is recorded with the crash reporter.
     */
    public final void showPopupsDelayed() {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() == false) {
                        // Popups are shown only while no fragment other than the dashboard ones is visible
                        boolean dashBottomShown = true;

                        for (Fragment f : getSupportFragmentManager().getFragments()) {
                            if (!f.isVisible()) continue;

                            // Classes are compared by simple name, so any class named
                            // DashboardFragment passes, including the app.family one used for the
                            // store tab. Hidden fragments are skipped; a single visible fragment
                            // of another class blocks all three popups.
                            String name = f.getClass().getSimpleName();
                            if (!name.equals(HomeFragment.class.getSimpleName()) &&
                                    !name.equals(DashboardFragment.class.getSimpleName())) {
                                dashBottomShown = false;
                                break;
                            }
                        }

                        if (popupManager != null && popupManager.isShowing() == false &&
                                dashBottomShown && !isReverseTrialOffer() && !hasOpenDialog() &&
                                !hasOpenOffer() && !hasOpenOverlay() && popupManager != null) {
                            popupManager.showSubscriptionPopup(MainActivity.this);
                            popupManager.showSignInPopup(MainActivity.this, MainActivity.this.isSignedIn());
                            popupManager.showRatePopup(MainActivity.this);
                        }
                    }
                }
            }, 250);
        } catch (Exception ex) {
            CrashReporter.getInstance().recordException(ex);
        }
    }

    /**
     * Both stored results must be strictly above the required score: with 70 required, 71 and 80
     * pass, while 70 and 95 do not. A first pass stores the flag, shows both scores and uploads
     * them. When the flag was stored on an earlier run, later calls only upload again.
     */
    public final void checkTestResults() {
        final int childTest1Result = AppPreferences.getTestResult(this, 1);
        final int childTest2Result = AppPreferences.getTestResult(this, 2);
        final ConfigLoader configLoader = new ConfigLoader();
        final int requiredNp = configLoader.getRequiredTestScore(this);

        if (childTest1Result > requiredNp && childTest2Result > requiredNp) {
            AppPreferences.setTestsPassed(this, true);

            new MessageDialog().showDialog(this, getResources().getString(ResourceIds4.testsPassedTitle), getResources().getString(ResourceIds4.testsPassedMessage, String.valueOf(childTest1Result), String.valueOf(childTest2Result)));

            new UserDataSync().uploadTestResults(this);
        } else if (AppPreferences.areTestsPassed(this)) {

            new UserDataSync().uploadTestResults(this);
        }
    }

    /**
     * Skipped when there is no popup manager, while shouldApplyAppearance is set, or during the
     * reverse-trial offer. The update, notification and pending checks run on every tab.
     */
    public void showPopups(boolean checkPendingTab) {
        if (popupManager == null || shouldApplyAppearance == true) {
            return;
        }
        if (isReverseTrialOffer()) {
            return;
        }

        popupManager.checkUpdates(this, checkPendingTab);

        popupManager.checkNotifications(this);

        popupManager.checkPending(this);

        // The streak-to-news group runs only on home or with currentTab -1, the value
        // openFavouriteSearch sets.
        if (currentTab == ResourceIds2.dash_menu_home || currentTab == -1) {
            popupManager.showStreakPopup(this);

            popupManager.showSubscriptionPopup(this);

            popupManager.showRatePopup(this);

            popupManager.showReminderPopup(this, true);

            popupManager.showNewsPopup(this);

            if (extraPending) {
                popupManager.showExtraLessonPopup(this);
            }
        }

        // The return popup needs the home tab and a resume later than the first one.
        if (isFreshStart == false && currentTab == ResourceIds2.dash_menu_home) {
            popupManager.showReturnPopup(this);
        }
    }

    /**
     * Only hides the banner when no offer exists; an existing offer is shown by showStoreOffer,
     * not here.
     */
    public final void checkOffer() {
        OfferManager offerManager = new OfferManager(this);
        Plan.BillingProduct d = offerManager.getOfferPurchase();

        if (d == null) {
            hideStoreOffer();
        }
    }

    /**
     * Called before super.onCreate, in onDestroy and on TRIM_MEMORY_COMPLETE.
     */
    public void releaseDatabases() {
        AlphabetDatabase.release();
        AppDatabase.release();
        DatabaseProvider3.release();
        DatabaseProvider2.release();
        DatabaseProvider3.release();
        PhrasesDatabase.release();
        MainDatabase.release();
    }

    /**
     * Handles back presses for the courses overlays, innermost first; true means the press was
     * consumed. With both overlays open, the first press closes the list and refreshes the courses
     * screen. The second press closes that screen, brings the bar back and reselects the saved
     * tab.
     */
    public boolean handleCoursesBack() {
        FragmentManager fm = getSupportFragmentManager();

        Fragment selectedFrag = fm.findFragmentByTag("courses_all_list_fragment");

        MainCoursesFragment mainFragment = (MainCoursesFragment) fm.findFragmentByTag("courses_main_fragment");

        if (selectedFrag != null) {
            AppUtils.removeFragment(this, selectedFrag);
            if (mainFragment != null) mainFragment.refreshAdapter();
            return true;
        }

        if (mainFragment != null) {
            AppUtils.removeFragment(this, mainFragment);
            showBottomNavigation();
            restoreSelectedTab();
            return true;
        }

        return false;
    }

    /**
     * Runs only when AppUtils.isReportingEnabled returns true.
     */
    public final void initReporting() {
        if (AppUtils.isReportingEnabled(this) == true) {
            nh.b_2.b().a();
        }
    }

    /**
     * Asks the Zendesk support provider for updates to this device's requests. Nothing is asked
     * when no provider is set, onError leaves both fields as they were, and any exception thrown
     * here is dropped.
     */
    public void checkSupportUpdates() {
        try {

            if (Support.INSTANCE.provider() == null) return;

            ProviderStore store = Support.INSTANCE.provider();

            Objects.requireNonNull(store);

            store.requestProvider().getUpdatesForDevice(new nr.f_2<RequestUpdates>() {

                @Override
                public void onSuccess(RequestUpdates result) {
                    // With updates, unreadRequestCount becomes the number of updated request ids,
                    // and firstRequestId takes the first id the iteration yields unless one is
                    // already held. Notification type 2 and a badge refresh follow. Without
                    // updates, or when building the notice fails, both fields reset to -1 and
                    // null.
                    if (result != null && result.hasUpdatedRequests()) {
                        try {
                            String key;
                            Set<String> list = result.getRequestUpdates().keySet();
                            if (list.size() > 0) {
                                unreadRequestCount = list.size();
                                Iterator iter = list.iterator();
                                while (iter.hasNext()) {
                                    key = iter.next().toString();
                                    if (firstRequestId == null) {
                                        firstRequestId = key;
                                    }
                                }
                                String title = getResources().getString(ResourceIds4.sync_in_app_notification_support_title);
                                String text = getResources().getString(ResourceIds4.sync_in_app_notification_support_text);

                                InAppNotifications n = new InAppNotifications();
                                n.createNotificationWithText(MainActivity.this, 2, 0, title, text);
                                refreshNotificationBar();
                            }
                        } catch (Exception ex) {
                            unreadRequestCount = -1;
                            firstRequestId = null;
                        }
                    } else {
                        unreadRequestCount = -1;
                        firstRequestId = null;
                    }
                }

                @Override
                public void onError(nr.a_2 error) {

                }
            });
        } catch (Exception ignored) {

        }
    }

    /**
     * Called from onCreate and onNewIntent. A missing or 0 notification id is ignored, 111 opens
     * the offer, and any other id does nothing.
     */
    public final void handleNotificationIntent(Intent intent) {
        if (intent != null) {
            int openFrom = intent.getIntExtra(NotificationPublisher.EXTRA_NOTIFICATION_ID, 0);
            if (openFrom != 0) {
                switch (openFrom) {
                    case 111:
                        OfferManager offerManager = new OfferManager(this);
                        offerManager.openOffer();
                        break;
                }
            }
        }
    }

    /**
     * The bar's parent must be a CoordinatorLayout for the cast to succeed. A behavior is
     * installed if missing so that hide can animate the bar away. It is then detached so that
     * scrolling cannot bring the bar back while an overlay is open; showBottomNavigation puts one
     * back.
     */
    public void hideBottomNavigation() {
        CrashReporter.getInstance().setCustomKey("dnvskvj", "hideBottomNavigation");
        bottomNavigation = (BottomNavigationView) findViewById(ResourceIds2.dashBottomNavigationView);
        if (bottomNavigation != null) {
            ViewGroup.LayoutParams params = bottomNavigation.getLayoutParams();
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) params;
            if (layoutParams.getBehavior() == null) {
                layoutParams.setBehavior(new BottomNavigationBehavior());
            }
            if (layoutParams.getBehavior() instanceof BottomNavigationBehavior) {
                BottomNavigationBehavior behavior = (BottomNavigationBehavior) layoutParams.getBehavior();
                behavior.hide(bottomNavigation);
            }
            layoutParams.setBehavior(null);
            bottomNavigation.setLayoutParams(layoutParams);
        }
    }

    public final void hideStoreOffer() {
        View store = findViewById(ResourceIds2.dashStoreOfferLayout);
        if (store != null) {
            store.setVisibility(View.GONE);
        }
    }

    public final void hideWarningStore() {
        View warningStore = findViewById(ResourceIds2.dashWarningStoreLayout);
        if (warningStore != null) {
            warningStore.setVisibility(View.GONE);
        }
    }

    /**
     * The menu is cleared before inflating so a second call does not duplicate items. A null icon
     * tint keeps the icons' own colors, and the listener is attached only after
     * setupNavigationItems has run.
     */
    public final void setupBottomNavigation() {
        bottomNavigation = (BottomNavigationView) findViewById(ResourceIds2.dashBottomNavigationView);
        bottomNavigation.setBackgroundColor(androidx.core.content.ContextCompat.getColor(MainActivity.this, ColorRes.navigationBackground));

        Menu m = bottomNavigation.getMenu();
        m.clear();
        bottomNavigation.inflateMenu(DrawableResourceIds.drawableId);
        bottomNavigation.setItemIconTintList(null);

        setupNavigationItems(bottomNavigation);

        bottomNavigation.setOnNavigationItemSelectedListener(this);
    }

    /**
     * On a fresh create, the you or home item is selected, which runs onNavigationItemSelected and
     * builds that tab. After recreation, the saved tab is reselected. On the more tab with
     * shouldApplyAppearance, the bar instead stays invisible and is shown at once after 300 ms,
     * without its scroll behavior.
     */
    public final void initializeBottomNavigationBar(boolean isRestored) {
        CrashReporter.getInstance().setCustomKey("viherveuihrwei", "initializeBottomNavigationBar " + isRestored);
        bottomNavigation = (BottomNavigationView) findViewById(ResourceIds2.dashBottomNavigationView);
        if (isRestored == false) {
            if (shouldOpenYouTab()) {
                bottomNavigation.setSelectedItemId(ResourceIds2.dash_menu_you);
            } else {
                bottomNavigation.setSelectedItemId(ResourceIds2.dash_menu_home);
            }
        } else {
            if (currentTab == ResourceIds2.dash_menu_more && shouldApplyAppearance) {
                bottomNavigation.setVisibility(View.INVISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams params = bottomNavigation.getLayoutParams();
                        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) params;
                        if (layoutParams.getBehavior() == null) {
                            layoutParams.setBehavior(new BottomNavigationBehavior());
                        }
                        if (layoutParams.getBehavior() instanceof BottomNavigationBehavior) {
                            BottomNavigationBehavior behavior = (BottomNavigationBehavior) layoutParams.getBehavior();
                            behavior.showImmediately(bottomNavigation);
                        }
                        layoutParams.setBehavior(null);
                        bottomNavigation.setLayoutParams(layoutParams);
                        bottomNavigation.setVisibility(View.VISIBLE);
                    }
                }, 3 * 100);

            } else {
                // isFreshStart is true on a recreated instance, so the listener rebuilds the tab
                // even though currentTab already matches the selected item.
                bottomNavigation.setSelectedItemId(currentTab);

            }
        }
        // The bar follows AppUtils.isRtl, and the store icon is refreshed for its badge.
        bottomNavigation.setLayoutDirection(AppUtils.isRtl(this) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        updateStoreTabIcon();
    }

    /**
     * A flag tap opens the courses screen under courses_main_fragment, the tag that showStoreTab,
     * showMoreTab and handleCoursesBack look for. The button stays unclickable for 500 ms so quick
     * taps cannot add the screen twice. refreshTopBar calls this method again, which also restores
     * the listener that disableFlagButton removes.
     */
    public void initFlagButton() {
        final RelativeLayout flagButton = (RelativeLayout) findViewById(ResourceIds2.dashFlagButton);
        flagImage = (ImageView) findViewById(ResourceIds2.dashFlagButtonImage);
        int selectedCourseId = AppUtils.getSelectedCourseId(this);
        flagImage.setImageResource(AppUtils.getDrawableId(this, "flag_" + selectedCourseId));

        flagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flagButton.setClickable(false);
                FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
                fm.setCustomAnimations(AnimRes.overlayEnter, AnimRes.overlayExit);
                fm.add(ResourceIds2.dashOverlayContainer, new MainCoursesFragment(), "courses_main_fragment").commit();
                hideBottomNavigation();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flagButton.setClickable(true);
                    }
                }, 500);
            }
        });
    }


    /**
     * Returns true at once so the bar marks the item selected. The tab work runs 150 ms later, and
     * the bar stays unclickable until that runnable ends.
     */
    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Restyles every item title: the tapped one in bold with the selected color, all
                // others normal.
                Menu menu = bottomNavigation.getMenu();
                if (menu.size() > 0) {
                    View itemView;
                    for (int i = 0; i < menu.size(); i++) {
                        itemView = bottomNavigation.findViewById(menu.getItem(i).getItemId());
                        if (itemView != null) {
                            TextView spv = (TextView) itemView.findViewById(ResourceIds2.navigationItemTitle);

                            if (spv != null) {
                                if (item.getItemId() == menu.getItem(i).getItemId()) {
                                    spv.setTextColor(androidx.core.content.ContextCompat.getColor(MainActivity.this, ColorRes.navigationSelectedText));
                                    spv.setTypeface(Typeface.DEFAULT_BOLD);
                                } else {
                                    spv.setTextColor(androidx.core.content.ContextCompat.getColor(MainActivity.this, ColorRes.navigationText));
                                    spv.setTypeface(Typeface.DEFAULT);
                                }

                            }
                        }
                    }
                }


                int action = -1;
                // Leaving for any tab other than home resets PrefKeys.selectedItem to -1.
                if (item.getItemId() != ResourceIds2.dash_menu_home) {
                    AppPreferences.putInt(MainActivity.this, PrefKeys.selectedItem, -1);
                }
                if (item.getItemId() == ResourceIds2.dash_menu_home) {
                    if (currentTab != ResourceIds2.dash_menu_home || isFreshStart == true) {
                        showBottomNavigation();
                        showDashboardFragment();
                    }
                } else if (item.getItemId() == ResourceIds2.dash_menu_you) {
                    if (currentTab != ResourceIds2.dash_menu_you || isFreshStart == true) {
                        showBottomNavigation();
                        // The action comes from an Intent placed on the menu item by flags 3, 13
                        // or 36, and is removed after reading so it applies only once; a plain tap
                        // gets -1. For example, flag 13 with value 5 ends in showToolsTab(5).
                        if (item.getIntent() != null && item.getIntent().getExtras() != null) {
                            action = item.getIntent().getExtras().getInt("action", -1);
                        }
                        if (item.getIntent() != null) {
                            item.getIntent().removeExtra("action");
                        }
                        showYouTab(action);
                    }
                } else if (item.getItemId() == ResourceIds2.dash_menu_tools) {
                    if (currentTab != ResourceIds2.dash_menu_tools || isFreshStart == true) {
                        showBottomNavigation();
                        if (item.getIntent() != null && item.getIntent().getExtras() != null) {
                            action = item.getIntent().getExtras().getInt("action", -1);
                        }
                        if (item.getIntent() != null) {
                            item.getIntent().removeExtra("action");
                        }
                        showToolsTab(action);
                    }
                } else if (item.getItemId() == ResourceIds2.dash_menu_store) {
                    if (currentTab != ResourceIds2.dash_menu_store || isFreshStart == true) {
                        showBottomNavigation();
                        if (item.getIntent() != null && item.getIntent().getExtras() != null) {
                            action = item.getIntent().getExtras().getInt("action", -1);
                        }
                        if (item.getIntent() != null) {
                            item.getIntent().removeExtra("action");
                        }
                        showStoreTab(action);
                    }
                } else if (item.getItemId() == ResourceIds2.dash_menu_more) {
                    // For the more tab, the fresh-start rebuild also requires the bar view;
                    // showMoreTab itself skips while the courses screen is open.
                    if (currentTab != ResourceIds2.dash_menu_more || (isFreshStart == true && bottomNavigation != null)) {
                        showMoreTab();
                    }
                    CrashReporter.getInstance().setCustomKey("dededew", "R.id.dash_menu_more");
                }

                if (bottomNavigation != null) {
                    bottomNavigation.setClickable(true);
                }
            }
        }, 150);

        if (bottomNavigation != null) {
            bottomNavigation.setClickable(false);
        }


        return true;
    }

    /**
     * Dispatches the numbered DashboardEvent flags on the main thread, so each case may touch
     * views directly. As a sticky subscriber it also receives the last event posted with
     * postSticky when it registers in onStart. Each flag is first recorded as a crash key, and
     * flags without a case are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final DashboardEvent event) {
        if (event != null) {
            CrashReporter.getInstance().setCustomKey("trgtregfgdytr", "flag: " + event.getFlag());
            switch (event.getFlag()) {
                case 0:
                    // Flag 0: the request stored by checkSupportUpdates is marked read together
                    // with its count.
                    if (Support.INSTANCE.provider() != null) {
                        ProviderStore store = Support.INSTANCE.provider();
                        Objects.requireNonNull(store);
                        RequestProvider provider = store.requestProvider();
                        if (provider != null) {
                            provider.markRequestAsRead(firstRequestId, unreadRequestCount);
                        }
                    }
                    break;

                case 1:
                    // Flag 1: when AppUtils.getUserLanguage returns 0, only the no-internet dialog
                    // shows. Otherwise, an unread update opens that ticket and clears the stored
                    // id and count; with none, the general support screen opens.
                    if (AppUtils.getUserLanguage(this) == 0) {
                        new MessageDialog().showDialog(this, getResources().getString(ResourceIds4.appUtilsSupportPopupTitleNoInternet), getResources().getString(ResourceIds4.appUtilsSupportPopupTextNoInternet));
                        break;
                    }
                    final ShareHelper h = new ShareHelper(this);
                    if (unreadRequestCount != -1) {
                        CrashReporter.getInstance().setCustomKey("njrer", "open ticket");
                        h.openTicket(MainActivity.this, firstRequestId, unreadRequestCount);
                        unreadRequestCount = -1;
                        firstRequestId = null;
                    } else {
                        CrashReporter.getInstance().setCustomKey("njrer", "openZendeskSupport");
                        h.openSupport(MainActivity.this);
                    }
                    break;

                case 3:
                    // Flag 3: the event value rides on the store item's Intent as its action, and
                    // selecting the item leads to showStoreTab(action). Nothing happens when the
                    // store is already current.
                    if (currentTab != ResourceIds2.dash_menu_store && bottomNavigation != null) {
                        Intent i = new Intent();
                        i.putExtra("action", event.getValue());
                        if (bottomNavigation.getMenu().findItem(ResourceIds2.dash_menu_store) != null) {
                            bottomNavigation.getMenu().findItem(ResourceIds2.dash_menu_store).setIntent(i);
                        }
                        bottomNavigation.setSelectedItemId(ResourceIds2.dash_menu_store);
                    }
                    break;

                case 4: {
                    // Flag 4: the flag turns into a back icon tagged "back", and the courses
                    // screen opens over the tabs with the bar hidden.
                    flagImage.setImageResource(ResourceIds.flagBackIcon);
                    flagImage.setTag("back");
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(AnimRes.overlayEnter, AnimRes.overlayExit);
                    ft.add(ResourceIds2.dashOverlayContainer, new MainCoursesFragment(), "courses_main_fragment").commit();
                    hideBottomNavigation();
                    break;
                }

                case 5:
                    // Flags 5, 10, 11, 30 and 31 open the course list for the selected course; the
                    // second argument is 2 or 3, followed by freeTab and loadPurchase. Only 30 and
                    // 31 leave the bar visible.
                    showCoursesList(AppUtils.getSelectedCourseId(this), 2, true, false);
                    hideBottomNavigation();
                    break;

                case 6:
                    hideBottomNavigation();
                    break;

                case 7: {
                    // Flag 7: the bar comes back only when the search overlay is no longer
                    // present.
                    FragmentManager fmm = getSupportFragmentManager();
                    Fragment fav_frag = fmm.findFragmentByTag("fav_search_frag");
                    if (fav_frag == null) {
                        showBottomNavigation();
                    }
                    break;
                }

                case 8: {
                    // Flag 8, a language change: the configuration with the app locale goes
                    // through onConfigurationChanged. The top bar and the nav bar are then rebuilt
                    // in restored mode, so the current tab stays.
                    Configuration configuration = AppUtils.updateLocale(this, AppUtils.getAppLocale(this));
                    onConfigurationChanged(configuration);

                    CrashReporter.getInstance().setCustomKey("viherveuihrwei", "FLAG_CHANGE_LANGUAGE ");
                    refreshTopBar();
                    initializeBottomNavigationBar(true);
                    updateTabState();
                    break;
                }

                case 9:
                    refreshTopBar();
                    break;

                case 10:
                    showCoursesList(AppUtils.getSelectedCourseId(this), 2, true, true);
                    hideBottomNavigation();
                    break;

                case 11:
                    showCoursesList(AppUtils.getSelectedCourseId(this), 3, true, true);
                    hideBottomNavigation();
                    break;

                case 12:
                    // Flags 12, 19, 20 and 40 open menus 18, 16, 24 and 4; flags 12 and 40 also
                    // pass the event value as the action.
                    openMenu(18, event.getValue());
                    break;

                case 13:
                    bottomNavigation = (BottomNavigationView) findViewById(ResourceIds2.dashBottomNavigationView);
                    if (bottomNavigation != null) {
                        Intent i = new Intent();
                        i.putExtra("action", event.getValue());
                        if (bottomNavigation.getMenu().findItem(ResourceIds2.dash_menu_tools) != null) {
                            bottomNavigation.getMenu().findItem(ResourceIds2.dash_menu_tools).setIntent(i);
                        }
                        // currentTab is set to home before tools is selected, so the tools branch
                        // of the listener sees a tab change and rebuilds the tab with the new
                        // action even when tools was already in front. Flag 36 does the same for
                        // the you tab with action 15.
                        currentTab = ResourceIds2.dash_menu_home;
                        bottomNavigation.setSelectedItemId(ResourceIds2.dash_menu_tools);
                    }
                    break;

                case 17:
                    showPopups(false);
                    break;

                case 18: {
                    // Flag 18: an existing you fragment refreshes at once. Otherwise the tab is
                    // selected and the lookup is repeated after 2000 ms, by which time the 150 ms
                    // selection and its transaction have had time to run; if the fragment is still
                    // missing, nothing refreshes.
                    YouFragment f = (YouFragment) getSupportFragmentManager().findFragmentByTag("dash_bottom_fragment_" + ResourceIds2.dash_menu_you);
                    if (f != null) {
                        f.refresh();
                    } else {
                        bottomNavigation = (BottomNavigationView) findViewById(ResourceIds2.dashBottomNavigationView);
                        if (bottomNavigation != null) {
                            bottomNavigation.setSelectedItemId(ResourceIds2.dash_menu_you);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    YouFragment f = (YouFragment) getSupportFragmentManager().findFragmentByTag("dash_bottom_fragment_" + ResourceIds2.dash_menu_you);
                                    if (f != null) {
                                        f.refresh();
                                    }
                                }
                            }, 2000);
                        }
                    }
                    break;
                }

                case 19:
                    openMenu(16);
                    break;

                case 20:
                    openMenu(24);
                    break;

                case 21: {
                    // Flag 21 builds the expiry warning requested by checkWarningStore; the stored
                    // visible flag set at the end is cleared again in onDestroy.
                    final View warningStore = findViewById(ResourceIds2.dashWarningStoreLayout);
                    final TextView warningStoreText = (TextView) findViewById(ResourceIds2.dashWarningStoreButton);
                    String message;
                    int expirePeriod;
                    String expireDate;
                    CrashReporter.getInstance().setCustomKey("reinvrilevre", "FLAG_SHOW_WARNING_STORE: " + event.getDate() + " " + event.getValue());
                    if (warningStore != null && warningStoreText != null) {

                        warningStore.setVisibility(View.VISIBLE);

                        TextView titleText;
                        titleText = (TextViewCustom) warningStore.findViewById(ResourceIds2.dashWarningStoreTitle);

                        expireDate = null;
                        // A positive date becomes dd.MM.yyyy text, while 0 or less leaves it null;
                        // the event value is the expire period, and both go to
                        // getWarningStoreMessage.
                        if (event.getDate() > 0) {

                            expireDate = AppUtils.formatDate(event.getDate(), "dd.MM.yyyy");
                        }

                        expirePeriod = event.getValue();

                        message = AppUtils.getWarningStoreMessage(MainActivity.this, expirePeriod, expireDate);
                        titleText.setText(message);

                        warningStoreText.setText(getResources().getString(ResourceIds4.warningStoreButtonText));

                        View closeWarningStore = warningStore.findViewById(ResourceIds2.dashWarningStoreClose);
                        // Closing records the dismiss time and hides the banner.
                        new AlphaTouchListener(closeWarningStore, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                            @Override
                            public boolean accept(View view) {
                                AppPreferences.setWarningStoreDismissTime(MainActivity.this, AppUtils.getCurrentTime());

                                warningStore.setVisibility(View.GONE);
                                return false;
                            }
                        });

                        // The store button also records the dismiss time and hides the banner,
                        // then posts flag 3 so the store tab opens.
                        AlphaTouchListener gL = new AlphaTouchListener(warningStoreText, true);
                        gL.setTouchFilter(new AlphaTouchListener.TouchFilter() {
                            @Override
                            public boolean accept(View view) {
                                AppPreferences.setWarningStoreDismissTime(MainActivity.this, AppUtils.getCurrentTime());

                                warningStore.setVisibility(View.GONE);

                                EventBus.getDefault().post(new DashboardEvent(3));
                                return false;
                            }
                        });

                        AppPreferences.setWarningStoreVisible(this, true);
                    }
                    break;
                }

                case 22:
                    hideWarningStore();
                    break;

                case 23:
                    hideStoreOffer();
                    break;

                case 24:
                    suppressRedirect = true;
                    break;

                case 25:
                    refreshNotificationBar();
                    break;

                case 30:
                    showCoursesList(AppUtils.getSelectedCourseId(this), 2, false, false);
                    break;

                case 31:
                    showCoursesList(AppUtils.getSelectedCourseId(this), 3, false, false);
                    break;

                case 32:
                    showStoreOffer();
                    break;

                case 34: {
                    // Flag 34 downloads the challenge for the selected course.
                    // ChallengeDownloadCallback moves every result onto the UI thread, showing the
                    // loading dialog while downloading and ending in checkChallenge or an error
                    // dialog.
                    LoadingDialog loadingDialog = new LoadingDialog();
                    ChallengeRepository repository = new ChallengeRepository();
                    repository.setDownloadListener(new ChallengeDownloadCallback(this, loadingDialog));
                    repository.download(this, AppUtils.getSelectedCourseId(this));
                    break;
                }

                case 36:
                    bottomNavigation = (BottomNavigationView) findViewById(ResourceIds2.dashBottomNavigationView);
                    if (bottomNavigation != null) {
                        Intent i = new Intent();
                        i.putExtra("action", 15);
                        if (bottomNavigation.getMenu().findItem(ResourceIds2.dash_menu_you) != null) {
                            bottomNavigation.getMenu().findItem(ResourceIds2.dash_menu_you).setIntent(i);
                        }
                        currentTab = ResourceIds2.dash_menu_home;
                        bottomNavigation.setSelectedItemId(ResourceIds2.dash_menu_you);
                    }
                    break;

                case 37: {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(AnimRes.overlayEnter, AnimRes.overlayExit);
                    ft.add(ResourceIds2.dashOverlayContainer, new ReferralFragment(), "menu_without_menu").commit();
                    hideBottomNavigation();
                    break;
                }

                case 38:
                    // Flag 38 only sets shouldApplyAppearance, which takes effect in showPopups
                    // and on the next recreation; onResume clears it.
                    shouldApplyAppearance = true;
                    break;

                case 40:
                    openMenu(4, event.getValue());
                    break;

                case 41:
                    updateStoreTabIcon();
                    break;

                case 42:
                    checkOffer();
                    break;

                case 43:

                    {
                        PromoManager mgr = popupManager;
                        // Flag 43 reruns the pending check, skipped when there is no popup
                        // manager.
                        if (mgr != null) mgr.checkPending(this);
                    }
                    break;

                case 44:
                    // Flag 44 enables the extra-lesson popup for the next showPopups on home.
                    extraPending = true;
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final ActionEvent event) {
        // On PREMIUM_UPDATED, the stats launcher is updated with the new premium state. The rate
        // popup then shows only on home or with no tab, when no popup is open and no reverse-trial
        // offer is pending; other action types are ignored.
        if (event != null && event.getType() == ActionEvent.PREMIUM_UPDATED.intValue()) {
            BillingManager manager = BillingManager.getInstance(this);
            StatsLauncher.get(this, manager.isPremium(AppUtils.getSelectedCourseId(this))).update(false);
            if (popupManager != null && !popupManager.isShowing() && (currentTab == ResourceIds2.dash_menu_home || currentTab == -1) && !isReverseTrialOffer()) {
                popupManager.showRatePopup(this);
            }
        }
    }

    /**
     * The callback is always enabled, so it takes every back press: course overlays close first,
     * home finishes the activity, and any other tab returns to home. On the you tab, home returns
     * only when the overlay container is empty; with an overlay open, the press does nothing here.
     */
    public final void initBackHandler() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!handleCoursesBack()) {
                    if (currentTab != ResourceIds2.dash_menu_you) {
                        if (currentTab == ResourceIds2.dash_menu_home) {
                            finish();
                        } else {
                            showDashboardFragment();
                        }
                    } else {
                        ViewGroup group = (FrameLayout) findViewById(ResourceIds2.dashOverlayContainer);
                        if (group == null || group.getChildCount() == 0) {
                            showDashboardFragment();
                        }
                    }
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Applies the RTL setting to the top bar, then rebinds the flag button and the notification
     * badge.
     */
    public final void refreshTopBar() {
        View dashRootLayout = (View) findViewById(ResourceIds2.dashRootLayout);
        if (dashRootLayout != null) {
            dashRootLayout.setLayoutDirection(AppUtils.isRtl(this) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
            dashRootLayout.invalidate();
        }

        initFlagButton();
        refreshNotificationBar();
    }

    /**
     * True while the launching Intent's action is open_reverse_trial_offer, compared ignoring
     * case. onCreate's 1500 ms task clears the action after opening the offer, so popups are held
     * back only until then.
     */
    public final boolean isReverseTrialOffer() {
        if (getIntent() != null) {
            String action = getIntent().getAction();
            if (action != null) {
                return action.equalsIgnoreCase("open_reverse_trial_offer");
            }
        }
        return false;
    }

    /**
     * Returns null only to satisfy the callback's Void result. A null link is ignored; any other
     * link is logged under clarity_links and kept as a crash key.
     */
    public final Void onClaritySessionStarted(String sessionLink) {
        if (sessionLink != null) {
            Bundle bundle = new Bundle();
            bundle.putString("clarity_links", sessionLink);
            logEvent(bundle);
            CrashReporter.getInstance().setCustomKey("claritySessionLink", sessionLink);
        }
        return null;
    }

    public void refreshNotificationBar() {
        // runOnUiThread runs the update at once when already on the UI thread and posts it
        // otherwise, for example from the support-updates callback.
        runOnUiThread(() -> updateNotificationBar());
    }

    public final void updateNotificationBar() {
        final RelativeLayout n = (RelativeLayout) findViewById(ResourceIds2.dashNotificationView);
        final RelativeLayout numberLayout = (RelativeLayout) findViewById(ResourceIds2.dashNotificationNumberLayout);
        final TextView numberTextView = (TextViewCustom) findViewById(ResourceIds2.dashNotificationNumberTextView);

        if (n != null && numberLayout != null && numberTextView != null) {
            int notificationCount = getNotificationCount();

            // A count of 0 or less hides the number with INVISIBLE, which keeps its space in the
            // layout.
            if (notificationCount > 0) {
                numberLayout.setVisibility(View.VISIBLE);
                numberTextView.setText(String.valueOf(notificationCount));
            } else {
                numberLayout.setVisibility(View.INVISIBLE);
            }

            // The touch listeners are created again on every refresh: the banner opens the
            // notifications screen and the search button opens favourite search.
            AlphaTouchListener gL = new AlphaTouchListener(n, true);
            gL.setTouchFilter(new NotificationBannerClick(this, numberLayout));

            ImageView searchButton = (ImageView) findViewById(ResourceIds2.dashNotificationSearchButton);
            AlphaTouchListener bL = new AlphaTouchListener(searchButton, true);
            bL.setTouchFilter(new SearchButtonClick(this));
        }
    }

    public final void showStats() {
        if (isFinishing() == false) {
            StatsLauncher.get(MainActivity.this, true).show();
        }
    }

    /**
     * The store item is found by position, index 2 of the menu, so the menu must keep it third.
     * The badge icon shows while AppUtils.hasStoreBadge is true and the badge has not been seen.
     */
    public final void updateStoreTabIcon() {
        MenuItem item = bottomNavigation.getMenu().getItem(2);

        int resId;
        if (AppUtils.hasStoreBadge(this) && !AppPreferences.isStoreBadgeSeen(this)) {
            resId = ResourceIds.storeTabIconBadge;
        } else {
            resId = ResourceIds.storeTabIcon;
        }

        item.setIcon(androidx.core.content.ContextCompat.getDrawable(MainActivity.this, resId));
    }


    /**
     * Shows a photo picked for request 911 in ProfilePhotoFragment with source 2, without
     * animation, in fragmentContainer.
     */
    public final void showPhoto(Uri uri) {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        final ProfilePhotoFragment f = new ProfilePhotoFragment();

        f.setSource(2);
        f.setPhotoUri(uri);

        ft.setCustomAnimations(0, 0);
        ft.add(ResourceIds2.fragmentContainer, f, "performance_show_photo_fragment_tag").commit();
    }

    /**
     * Runs only for a current user whose r0() is false, with AppUtils.getCorrectUid as the user
     * segment. The chain passes the path segments app, c_v1, u, the user id and phf, and the pairs
     * type 3, automatic true and s false.
     */
    public final void checkPurchaseHistory(final Context c) {
        final FirebaseFirestore db = FirebaseFirestore.f();

        auth.credential.x_2 user = FirebaseAuth.getInstance().f();
        if (user != null && user.r0() == false) {
            final String userID = AppUtils.getCorrectUid(c, user);

            db.c("app")
                    .K("c_v1")
                    .k("u").K(userID).k("phf")
                    .H("type", 3)
                    .H("automatic", true)
                    .H("s", false)
                    .m()
                    .addOnSuccessListener(new OnSuccessListener<i0_2>() {
                        @Override
                        public void onSuccess(i0_2 snapshot) {
                            // Only the first valid record is shown and marked as seen
                            for (l_2 ds : snapshot.i()) {
                                if (ds == null || ds.j() == null) {
                                    continue;
                                }
                                Map<String, Object> m = ds.j();
                                if (m == null) {
                                    continue;
                                }
                                // amount and date are read through String.valueOf, so a missing
                                // value becomes the text "null", and parseInt or parseLong then
                                // throws NumberFormatException out of the listener. The date is
                                // milliseconds formatted as MM-dd-yyyy in the device time zone; in
                                // UTC, 0 gives 01-01-1970.
                                int amount = Integer.parseInt(String.valueOf(m.get("amount")));
                                long ms = Long.parseLong(String.valueOf(m.get("date")));
                                Date date = new Date(ms);
                                String dateString = new SimpleDateFormat("MM-dd-yyyy").format(date);

                                String languageCode = AppUtils.getLanguageName(c, AppUtils.getSelectedCourseId(c));

                                InAppNotifications n = new InAppNotifications();
                                // Notification type 11 gets the amount, the date and
                                // AppUtils.getLanguageName for the selected course; flag 25 then
                                // refreshes the badge.
                                n.createNotificationWithText(c, 11, 0, c.getString(ResourceIds4.purchaseNotificationTitle), c.getString(ResourceIds4.purchaseNotificationText, String.valueOf(amount), dateString, languageCode));

                                EventBus.getDefault().post(new DashboardEvent(25));

                                // The same record, addressed by the path plus ds.m(), is written
                                // with s set to true, the value the chain above asks to be false.
                                // The break makes each call handle at most one record.
                                Map<String, Object> hashMap = new HashMap<>();
                                hashMap.put("s", true);
                                db.c("app")
                                        .K("c_v1")
                                        .k("u").K(userID).k("phf")
                                        .K(ds.m())
                                        .D(hashMap, k0_2.c());
                                break;
                            }
                        }
                    });
        }
    }

    /**
     * Removes the you, tools, store and more fragments, each in its own transaction allowing state
     * loss; home is left for callers to hide or show.
     */
    public void removeFragments() {
        FragmentManager fm = getSupportFragmentManager();

        Fragment f;

        f = fm.findFragmentByTag("dash_bottom_fragment_" + ResourceIds2.dash_menu_you);
        if (f != null && f.isAdded()) {
            fm.beginTransaction().remove(f).commitAllowingStateLoss();
        }

        f = fm.findFragmentByTag("dash_bottom_fragment_" + ResourceIds2.dash_menu_tools);
        if (f != null && f.isAdded()) {
            fm.beginTransaction().remove(f).commitAllowingStateLoss();
        }

        f = fm.findFragmentByTag("dash_bottom_fragment_" + ResourceIds2.dash_menu_store);
        if (f != null && f.isAdded()) {
            fm.beginTransaction().remove(f).commitAllowingStateLoss();
        }

        f = fm.findFragmentByTag("dash_bottom_fragment_" + ResourceIds2.dash_menu_more);
        if (f != null && f.isAdded()) {
            fm.beginTransaction().remove(f).commitAllowingStateLoss();
        }
    }

    /**
     * Clears the flag's click listener and shows the back image; initFlagButton, through
     * refreshTopBar, sets the listener again.
     */
    public void disableFlagButton() {
        View mainFlag = (RelativeLayout) findViewById(ResourceIds2.dashFlagButton);
        if (mainFlag != null) {
            mainFlag.setOnClickListener(null);
            ImageView back = (ImageView) findViewById(ResourceIds2.dashFlagButtonBackImage);
            back.setImageResource(ResourceIds.flagBackImage);
        }
    }

    /**
     * Skipped when the placement is done, disabled for the selected course, or unavailable. The
     * shared PlacementTest state is reset before the intro screen opens.
     */
    public void showPlacementTest() {
        if (AppUtils.isPlacementDone(this) ||
                AppPreferences.isPlacementEnabled(this, AppUtils.getSelectedCourseId(this)) == false ||
                AppUtils.isPlacementAvailable(this) == false) {
            return;
        }

        PlacementTest.getInstance(this).reset(this);

        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        fm.add(ResourceIds2.dashOverlayContainer, new PlacementIntroFragment(), "placement_main_fragment_tag").commit();
    }

    public final void syncWordProgress() {
        WordProgressSync sync = new WordProgressSync();
        sync.syncProgress(this);
    }

    /**
     * Creates in-app notification type 12 at once and updates the badge; onCreate's 3000 ms task
     * calls this while registration is still needed.
     */
    public void showRegistrationNotification() {
        InAppNotifications in = new InAppNotifications();
        in.createNotificationNow(this, 12);
        refreshNotificationBar();
    }

    /**
     * Request codes are tested first, then result codes, and the first match wins. For example, a
     * 777 result whose challenge was not completed skips the challenge branch and, unless its
     * result code is 88 or 888, ends in the after-game branch. Every path then restores user
     * orientation.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 888: the offer is activated as "offer" with 30, then the store opens through
        // flag 3 after 100 ms.
        if (requestCode == 888) {
            new OfferManager(this).activateOffer("offer", 30);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new DashboardEvent(3));
                }
            }, 100);
        } else if (requestCode == 911) {
            if (data != null) {
                final Uri selectedImage = data.getData();
                showPhoto(selectedImage);
            }
        } else if (requestCode == 987) {
            // Request 987: the np value is pushed to sync; when it reaches the required np and the
            // lesson status is neither 0 nor 1, learning continues.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            UserDataSync sync = new UserDataSync();
            sync.putValue(MainActivity.this, "np", AppPreferences.getNp(this));

            ConfigLoader configLoader = new ConfigLoader();
            final int requiredNp = configLoader.getRequiredNp(this);
            if (AppPreferences.getNp(this) >= requiredNp) {
                LessonState lessonState = BillingManager.getInstance(this).getLessonState(AppUtils.getSelectedCourseId(this));
                if (lessonState.getStatus() != 0 && lessonState.getStatus() != 1) {
                    continueLearning();
                }
            }
        } else if (requestCode == 777 && challengeSession && new ChallengeRepository().getCompletedCount(this) > 0) {
            // The daily challenge is finished: its result popup (time to the next one, share).
            challengeSession = false;
            // challengeSession is cleared first, so a later 777 result is not taken for the
            // challenge.
            popupManager.showRatingDialog(this);
        } else if (resultCode == 88) {
            new MessageDialog().showMessage(this, getString(ResourceIds4.registrationTitle), getString(ResourceIds4.finishRegistrationAppWentToBackground), getString(ResourceIds4.registrationFinishRegistration));

        } else if (resultCode == 888) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new DashboardEvent(3));
                }
            }, 100);
        } else {

            // showAfterGame returning false means no after-game popup was shown, so the
            // return-from-game work and the delayed popups run instead.
            if (popupManager.showAfterGame(this, isSignedIn()) == false) {
                onReturnFromGame();
                showPopupsDelayed();
            }
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

    }


    /**
     * The incoming configuration is replaced with one carrying the app locale before super sees
     * it. For example, turning from portrait to landscape changes the orientation, so the top bar
     * height is read again from dashTopBarHeight, which can differ per orientation, and open
     * popups are told.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        newConfig = AppUtils.updateLocale(this, AppUtils.getAppLocale(this));
        super.onConfigurationChanged(newConfig);
        if (lastOrientation != newConfig.orientation || newConfig.getLayoutDirection() != lastLayoutDirection) {
            lastOrientation = newConfig.orientation;
            lastLayoutDirection = newConfig.getLayoutDirection();



            ConstraintLayout rl = (ConstraintLayout) findViewById(ResourceIds2.dashRootLayout);

            if (rl != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl.getLayoutParams();
                params.height = getResources().getDimensionPixelOffset(DimenRes.dashTopBarHeight);
                rl.setLayoutParams(params);

                if (AppUtils.isRtl(this)) {
                    rl.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }
            }

            if (popupManager != null) {
                popupManager.onOrientationChanged();
            }
        }
    }

    /**
     * The trace covers the whole method. Databases are released before super.onCreate restores any
     * fragments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace t = tracing.PerformanceTracer.startTrace("MainActivity");

        releaseDatabases();

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

        setContentView(LayoutRes.dash_main);

        this.lastOrientation = getResources().getConfiguration().orientation;
        this.lastLayoutDirection = getResources().getConfiguration().getLayoutDirection();

        setOrientationMode(2);

        setupBottomNavigation();
        startupManager = new AchievementManager();
        startupManager.checkAchievementsResources(this);
        // Restored values must be read before initializeBottomNavigationBar(true), which reselects
        // currentTab and checks shouldApplyAppearance.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt(argumentKey);
            shouldApplyAppearance = savedInstanceState.getBoolean("applyAppearance", false);
            initializeBottomNavigationBar(true);
        } else {
            initializeBottomNavigationBar(false);
        }

        initCourses();

        AppPreferences.setMainOpened(this, true);
        AppPreferences.updateLaunchCount(this);

        final BillingManager manager = BillingManager.getInstance(this);
        hasPremium = manager.isPremium(AppUtils.getSelectedCourseId(this));

        StatsLauncher.get(this, hasPremium).init(this);

        // refreshTopBar sets flagImage, which flags 4, 5, 10, 11, 30 and 31 rely on later.
        refreshTopBar();

        initServices();

        // The popup manager is created after the nav bar and top bar exist, and before listeners,
        // intent handling and word-progress sync.
        popupManager = new PromoManager();
        popupManager.init(this, isSignedIn());

        initListeners();

        handleNotificationIntent(getIntent());

        syncWordProgress();

        sessionStart = AppUtils.getCurrentTime();

        AppPreferences.remove(this, "vocabulary_end_game_premium");
        // After 1500 ms the launch Intent's action is turned into a flag: open_review becomes 13
        // with the extra action, open_share 19, open_store 3, open_tools 13, and chose_levels 5.
        // For open_review, the action is 0 when extras exist without the key, and -1 with no
        // extras. open_reverse_trial_offer opens the subscription screen directly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getIntent() != null && getIntent().getAction() != null) {
                    getIntent().getAction();
                    CrashReporter.getInstance().setCustomKey("evrevre", getIntent().getAction());
                    switch (getIntent().getAction()) {
                        case "open_review":
                            int action = -1;
                            if (getIntent().getExtras() != null) {
                                action = getIntent().getExtras().getInt("action");
                            }
                            EventBus.getDefault().post(new DashboardEvent(13, action));
                            break;
                        case "open_share":
                            EventBus.getDefault().post(new DashboardEvent(19));
                            break;
                        case "open_store":
                            EventBus.getDefault().post(new DashboardEvent(3));
                            break;
                        case "open_tools":
                            EventBus.getDefault().post(new DashboardEvent(13));
                            break;
                        case "open_reverse_trial_offer":

                            final SubscriptionFragment f = new SubscriptionFragment();
                            FragmentManager fm = getSupportFragmentManager();
                            // commit() after onSaveInstanceState throws IllegalStateException, so
                            // once state is saved the screen is skipped. The action is cleared
                            // either way, which ends isReverseTrialOffer.
                            if (fm.isStateSaved() == false) {
                                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                fragmentTransaction.setCustomAnimations(AppUtils.isRtl(MainActivity.this) ? AnimRes2.rtlEnter : AnimRes2.ltrEnter,
                                        AppUtils.isRtl(MainActivity.this) ? AnimRes2.rtlExit : AnimRes2.ltrExit);
                                fragmentTransaction.add(ResourceIds2.dashOverlayContainer, f, "AdGift3DaysExpiredFragment").commit();
                                // The result decides the banner: a purchase hides it, otherwise
                                // showStoreOffer rebuilds it; the popups held back by the offer
                                // run afterwards.
                                f.setPurchaseListener(new SubscriptionFragment.PurchaseListener() {
                                    @Override
                                    public void onResult(boolean premiumBought) {
                                        if (premiumBought == true) {
                                            hideStoreOffer();
                                        } else {
                                            showStoreOffer();
                                        }
                                        showPopups(false);
                                    }
                                });
                            }
                            getIntent().setAction(null);
                            break;
                        case "chose_levels":
                            EventBus.getDefault().post(new DashboardEvent(5));
                            break;
                    }
                }
            }
        }, 1500);

        // After 3000 ms, unless finishing, this runs the billing refresh, stats, user sync, test
        // results and purchase history, then either the registration notice or all in-app
        // notification checks.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() == false) {
                    manager.refresh();
                    StatsLauncher.get(MainActivity.this, hasPremium).track(2);
                    UserDataSync sync = new UserDataSync();
                    sync.sync(MainActivity.this);
                    checkTestResults();
                    checkPurchaseHistory(MainActivity.this);

                    if (AppUtils.needsRegistration(MainActivity.this)) {
                        showRegistrationNotification();
                    } else {
                        InAppNotifications n = new InAppNotifications();
                        n.checkAll(MainActivity.this);
                    }
                }
            }
        }, 3000);
        // Stats are shown after 5555 ms unless the activity is finishing by then.
        new Handler().postDelayed(this::showStats, 5555);

        k_2.e().i(hasPremium);

        if (isSignedIn()) {
            onSignedIn();
        }

        AppUtils.setupNotifications(this);
        // The daily reminder is armed but exact alarms are not allowed: the dialog opens their setting.
        if (new PreferenceHelper().getAlarm(this, "DAILYREMINDER", 1) != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && !((AlarmManager) getSystemService(Context.ALARM_SERVICE)).canScheduleExactAlarms()) {
            new ExactAlarmDialog(this, true, false).showDialog(true);
        }

        new ProgressTracker().track(this);

        // The callback type is set before connect.
        BillingManager.getInstance(this).setCallbackType(1);
        BillingManager.getInstance(this).connect(this);
        initReporting();
        initBackHandler();

        initClarity();

        t.stop();
    }

    /**
     * EventBus registration lasts from the first onStart until here, so events posted while the
     * activity is stopped still arrive. The warning-banner flag is cleared and the databases
     * released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AppPreferences.setWarningStoreVisible(this, false);
        new PreferenceHelper().release(this);
        releaseDatabases();
        if (startupManager != null) startupManager.onReset();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleNotificationIntent(intent);
    }

    /**
     * isPaused holds back the challenge, game and topic flushes until onResume. The in-app
     * notification service runs while the user is away and onResume stops it; a failure to start
     * it is recorded rather than thrown.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        try {
            startService(new Intent(MainActivity.this, InAppNotificationService.class));
        } catch (Exception ex) {
            CrashReporter.getInstance().recordException(ex);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        // isPaused is cleared first so the popup paths below can run.
        isPaused = false;

        Application application = (Application) getApplication();
        if (application != null) {
            application.setLaunchClass(getClass());
        }

        refreshNotificationBar();

        stopService(new Intent(this, InAppNotificationService.class));

        BillingManager billing = BillingManager.getInstance(this);
        hasPremium = billing.isPremium(AppUtils.getSelectedCourseId(this));

       checkSupportUpdates();

        // A pending HTML page shows only once, marked as shown before it opens, and only when
        // getUserLanguage is not 0. While it is pending and unshown, the normal popups are skipped
        // even if the page itself does not show.
        if (AppUtils.isActivityReady(this) && AppPreferences.isHtmlPagePending(this) && AppPreferences.isHtmlPageShown(this) == false) {
            if (AppUtils.getUserLanguage(this) != 0) {
                AppPreferences.setHtmlPageShown(this);
                HtmlPageDialog htmlPageDialog = new HtmlPageDialog(this);
                htmlPageDialog.showWebDialog();
            }
        } else {
            if (popupsDisabled == false) {
                showPopups(false);
            }
        }

        refreshSubscriptionState();

        updateTabState();

        refreshUserData();

        refreshReminders();
        // The fresh-start flags are cleared only here, so tab selections made during creation and
        // this first resume still rebuild their tabs; super.onResume is called last.
        AppUtils.setFreshStart(this, false);
        isFreshStart = false;
        shouldApplyAppearance = false;

        updateStoreTabIcon();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(argumentKey, currentTab);
        outState.putBoolean("applyAppearance", shouldApplyAppearance);
        super.onSaveInstanceState(outState);
    }

    /**
     * onStart runs on every return, so registration is checked first. AppUtils.onFreshStart runs
     * only before the first onResume has finished.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (EventBus.getDefault().isRegistered(this) == false) {
            EventBus.getDefault().register(this);
        }
        if (isFreshStart) {

            AppUtils.onFreshStart(this);

        }
    }

    /**
     * Session time and the helper's progress, statistics and settings are saved every time the
     * activity stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        AppPreferences.saveSessionTime(this);
        new PreferenceHelper().saveProgress(this);

        new PreferenceHelper().saveStatistics(this);

        new PreferenceHelper().saveSettings(this);
    }

    /**
     * RUNNING_MODERATE releases the placement test, RUNNING_LOW and CRITICAL clear Glide's memory
     * cache, BACKGROUND and MODERATE release the main database, and COMPLETE releases all
     * databases. UI_HIDDEN and any other level do nothing beyond super.
     */
    @Override
    public void onTrimMemory(final int level) {
        super.onTrimMemory(level);
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                PlacementTest.release();
                break;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                Glide.get(this).clearMemory();
                System.gc();
                break;
            case ComponentCallbacks2.TRIM_MEMORY_BACKGROUND:
            case ComponentCallbacks2.TRIM_MEMORY_MODERATE:
                MainDatabase.release();
                System.gc();
                break;
            case ComponentCallbacks2.TRIM_MEMORY_COMPLETE:
                releaseDatabases();
                System.gc();
                break;
            default:
                break;
        }
    }

    /**
     * currentTab -1, set while search is open, maps to home. Selecting the item runs the listener,
     * which rebuilds only on a change of tab or a fresh start. The flag image goes back to the
     * selected course, undoing the back icon.
     */
    public void restoreSelectedTab() {
        bottomNavigation = (BottomNavigationView) findViewById(ResourceIds2.dashBottomNavigationView);
        if (bottomNavigation != null) {
            int currentTab = this.currentTab == -1 ? ResourceIds2.dash_menu_home : this.currentTab;
            bottomNavigation.setSelectedItemId(currentTab);
        }

        if (flagImage != null) {
            int selectedCourseId = AppUtils.getSelectedCourseId(this);
            flagImage.setImageResource(AppUtils.getDrawableId(this, "flag_" + selectedCourseId));

        }
    }

    /**
     * The reverse of hideBottomNavigation: the background color is reapplied and the behavior
     * shows the bar. On the more tab the behavior is detached so the bar stays fixed; other tabs
     * keep it.
     */
    public void showBottomNavigation() {
        CrashReporter.getInstance().setCustomKey("dnvskvj", "showBottomNavigation");
        bottomNavigation = (BottomNavigationView) findViewById(ResourceIds2.dashBottomNavigationView);
        if (bottomNavigation != null) {
            bottomNavigation.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, ColorRes.navigationBackground));

            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomNavigation.getLayoutParams();

            if (layoutParams.getBehavior() == null) {
                layoutParams.setBehavior(new BottomNavigationBehavior());
            }
            if (layoutParams.getBehavior() instanceof BottomNavigationBehavior) {
                BottomNavigationBehavior behavior = (BottomNavigationBehavior) layoutParams.getBehavior();
                behavior.show(bottomNavigation);
            }

            if (currentTab == ResourceIds2.dash_menu_more) {
                layoutParams.setBehavior(null);
            }

            bottomNavigation.setLayoutParams(layoutParams);
        }

        updateStoreTabIcon();
    }

    /**
     * Game type 13 starts for request 777, and challengeSession lets onActivityResult tell that
     * result apart. Nothing starts while finishing or paused, and the enter and exit animations
     * are mirrored for RTL.
     */
    public void openVocabularyGame() {
        if (isFinishing() == false && isPaused == false) {
            Intent intent = new Intent(this, wpActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("gameTypeFlag", 13);
            intent.putExtras(bundle);
            challengeSession = true;

            startActivityForResult(intent, 777);
            // API 34 added the overridePendingTransition overload that takes a background color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                overridePendingTransition(AppUtils.isRtl(this) ? AnimRes.enterFromLeft : AnimRes.enterFromRight, AppUtils.isRtl(this) ? AnimRes.exitToRight : AnimRes.exitToLeft, androidx.core.content.ContextCompat.getColor(this, ColorRes.transitionBackground));
            } else {
                overridePendingTransition(AppUtils.isRtl(this) ? AnimRes.enterFromLeft : AnimRes.enterFromRight, AppUtils.isRtl(this) ? AnimRes.exitToRight : AnimRes.exitToLeft);
            }
        }
    }

    /**
     * When game 3 was played before, the game popup shows; otherwise the challenge game opens at
     * once.
     */
    public final void checkGamePopup() {
        if (isFinishing() || isPaused) {
            return;
        }

        if (AppPreferences.isGamePlayed(this, 3)) {
            if (popupManager == null) {
                popupManager = new PromoManager();
            }
            popupManager.showGamePopup(MainActivity.this);
        } else {
            openVocabularyGame();
        }
    }

    /**
     * The scroll behavior is always reinstalled, and currentTab becomes home before
     * removeFragments. A live home instance is shown and its onResume called by hand, because
     * showing a hidden fragment does not resume it. Without one, a HomeFragment replaces
     * content_frame and the offer banner is built.
     */
    public void showDashboardFragment() {
        bottomNavigation = (BottomNavigationView) findViewById(ResourceIds2.dashBottomNavigationView);

        if (bottomNavigation != null) {

            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomNavigation.getLayoutParams();
            layoutParams.setBehavior(new BottomNavigationBehavior());
        }

        if (currentTab != ResourceIds2.dash_menu_home || isFreshStart == true) {

            currentTab = ResourceIds2.dash_menu_home;

            FragmentManager fm = getSupportFragmentManager();
            removeFragments();

            Fragment dashFragment = fm.findFragmentByTag("dash_bottom_fragment_" + ResourceIds2.dash_menu_home);

            if (dashboardFragment != null &&
                    fm.findFragmentByTag("dash_bottom_fragment_" + ResourceIds2.dash_menu_home) != null &&
                    dashFragment != null && dashFragment.isAdded()) {

                fm.beginTransaction()
                        .show(dashFragment)
                        .commitAllowingStateLoss();

                dashboardFragment.onResume();

                checkOffer();

                if (isFreshStart == false && popupManager != null) {
                    popupManager.showReturnPopup(this);
                }
            } else {

                if (dashboardFragment == null) {
                    dashboardFragment = new HomeFragment();
                }
                fm.beginTransaction()
                        .replace(ResourceIds2.content_frame, dashboardFragment, "dash_bottom_fragment_" + ResourceIds2.dash_menu_home)
                        .commitAllowingStateLoss();

                showStoreOffer();
            }

            if (bottomNavigation != null) {
                // setChecked marks the home item without running the selection listener.
                bottomNavigation.getMenu().findItem(currentTab).setChecked(true);
            }
        }

        checkWarningStore();
        updateTabState();

        // Topics recorded by onTopicsChanged while away from home are flushed here as
        // ProgressEvent 103.
        if (pendingTab == true) {
            pendingTab = false;
            EventBus.getDefault().post(new ProgressEvent(AppPreferences.getLastApp(this), 103));
        }

        if (popupManager != null && popupManager.isShowing() == false && isReverseTrialOffer() == false) {
            popupManager.showDashboardPopup(this);
        }
    }

    /**
     * The flag image is tagged add_course, and the flag button stays disabled until refreshTopBar
     * rebinds it.
     */
    public void showCoursesList(Integer courseID, Integer lessonID, boolean freeTab, boolean loadPurchase) {
        if (isFinishing() == false) {
            flagImage.setTag("add_course");

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(AnimRes.overlayEnter, AnimRes.overlayExit);

            Fragment f = CourseListFragment.newInstance(courseID, lessonID, freeTab, loadPurchase);

            ft.add(ResourceIds2.dashOverlayContainer, f, "courses_all_list_fragment").commit();

            disableFlagButton();
        }
    }

    /**
     * Closes the course list, the courses screen and the menu overlay with a plain commit, then
     * selects the you tab. Unless registration is still needed, an existing you fragment refreshes
     * after 2000 ms. Otherwise the tab is selected again after 1000 ms and ActionEvent 5 is posted
     * 1000 ms after that.
     */
    public void showYouTabAfterPurchase(boolean isPurchased) {
        FragmentManager fm = getSupportFragmentManager();

        Fragment f = fm.findFragmentByTag("courses_all_list_fragment");
        if (f != null && f.isAdded()) {
            fm.beginTransaction().remove(f).commit();
        }

        f = fm.findFragmentByTag("courses_main_fragment");
        if (f != null && f.isAdded()) {
            fm.beginTransaction().remove(f).commit();
        }

        f = fm.findFragmentByTag("menu_without_menu");
        if (f != null && f.isAdded()) {
            fm.beginTransaction().remove(f).commit();
        }

        bottomNavigation = (BottomNavigationView) findViewById(ResourceIds2.dashBottomNavigationView);

        if (bottomNavigation != null) {
            bottomNavigation.setSelectedItemId(ResourceIds2.dash_menu_you);
            if (AppUtils.needsRegistration(this) == false) {
                Fragment youFrag = fm.findFragmentByTag("dash_bottom_fragment_" + ResourceIds2.dash_menu_you);
                if (youFrag != null) {
                    final Fragment youFragment = youFrag;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((YouFragment) youFragment).refresh();
                        }
                    }, 2000);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bottomNavigation.setSelectedItemId(ResourceIds2.dash_menu_you);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new ActionEvent(5, null));
                                }
                            }, 1000);
                        }
                    }, 1000);
                }
            }
        }
    }

    /**
     * Closes the course list, refreshes the courses screen behind it, offers the placement test
     * and keeps the bar hidden.
     */
    public void closeCoursesAndShowPlacement() {
        FragmentManager fm = getSupportFragmentManager();

        Fragment frag = fm.findFragmentByTag("courses_all_list_fragment");
        AppUtils.removeFragment(this, frag);

        frag = fm.findFragmentByTag("courses_main_fragment");
        if (frag != null) {
            MainCoursesFragment f = (MainCoursesFragment) frag;
            f.refreshAdapter();
        }

        showPlacementTest();

        hideBottomNavigation();
    }

    /**
     * Skips while the courses screen is open, or when more is already current after the fresh
     * start. The menu opens with MenuID 0 and openFrom 1 and its scroll position reset, replacing
     * whatever is left in the tab container.
     */
    public void showMoreTab() {


        try {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("courses_main_fragment");
            if (fragment != null) return;

            if (currentTab == ResourceIds2.dash_menu_more && isFreshStart == false) {
            } else {
                AppPreferences.setMenuScrollPosition(this, 0);

                FragmentManager fm = getSupportFragmentManager();

                String dashTag = "dash_bottom_fragment_" + ResourceIds2.dash_menu_home;
                Fragment dashFragment = fm.findFragmentByTag(dashTag);

                if (dashboardFragment != null &&
                        fm.findFragmentByTag(dashTag) != null &&
                        dashFragment != null && dashFragment.isAdded()) {

                    fm.beginTransaction().hide(dashFragment).commitAllowingStateLoss();
                }

                removeFragments();

                MenuFragment f = new MenuFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("session", AppUtils.getCurrentTime());
                bundle.putInt("MenuID", 0);
                bundle.putInt("openFrom", 1);
                f.setArguments(bundle);

                fm.beginTransaction()
                        .replace(ResourceIds2.dashTabContainer, f, "dash_bottom_fragment_" + ResourceIds2.dash_menu_more)
                        .commitAllowingStateLoss();

                currentTab = ResourceIds2.dash_menu_more;
                updateTabState();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * With an offer, the banner is filled and shown; without one, it is hidden. ltd is true when
     * the last product id equals the lifetime id, and then the close button and trial price are
     * hidden and the lifetime icon used.
     */
    public final void showStoreOffer() {
        OfferManager offerManager = new OfferManager(this);
        final Plan.BillingProduct d = offerManager.getOfferPurchase();

        if (d != null) {
            boolean ltd = false;

            if (AppPreferences.getLastProductId(this) == AppUtils.getLifetimeProductId()) {
                ltd = true;
            }

            final View store = findViewById(ResourceIds2.dashStoreOfferLayout);
            if (store != null) {
                ImageView icon = (ImageView) store.findViewById(ResourceIds2.dashStoreOfferIcon);

                TextView title = (TextView) store.findViewById(ResourceIds2.dashStoreOfferTitle);
                TextView titleDescription1 = (TextView) store.findViewById(ResourceIds2.dashStoreOfferDescription);
                final View mainArea = store.findViewById(ResourceIds2.dashStoreOfferMainArea);
                TextView buttonText = (TextView) store.findViewById(ResourceIds2.dashStoreOfferButtonText);
                TextView titleDescription2 = (TextView) store.findViewById(ResourceIds2.dashStoreOfferTrialText);
                TextView price = (TextView) store.findViewById(ResourceIds2.dashStoreOfferPrice);

                View openMain = store.findViewById(ResourceIds2.dashStoreOfferClose);

                // getOfferTexts gives the title, an optional description that hides its view when
                // null, and the button text, in that order.
                String[] text = AppUtils.getOfferTexts(this, d, ltd);

                openMain.setVisibility(ltd == true ? View.GONE : View.VISIBLE);

                icon.setImageResource(ltd == true ? ResourceIds.offerLifetimeIcon : ResourceIds.offerIcon);

                title.setText(text[0]);

                if (text[1] != null) {
                    titleDescription1.setText(text[1]);
                } else {
                    titleDescription1.setVisibility(View.GONE);
                }

                buttonText.setText(text[2]);

                // The trial price text appears only for freetrial or freetrial3 types, compared
                // ignoring case, and never for the lifetime offer.
                if (ltd == false && (d.getType().equalsIgnoreCase("freetrial") || d.getType().equalsIgnoreCase("freetrial3"))) {
                    titleDescription2.setVisibility(View.VISIBLE);
                    price.setVisibility(View.VISIBLE);
                    price.setText(getResources().getString(ResourceIds4.offerTrialPriceText, d.getPrice()));
                } else {
                    titleDescription2.setVisibility(View.GONE);
                    price.setVisibility(View.GONE);
                }

                store.setVisibility(View.VISIBLE);

                AlphaTouchListener gL = new AlphaTouchListener(mainArea, true);
                gL.setTouchFilter(new AlphaTouchListener.TouchFilter() {
                    @Override
                    public boolean accept(View view) {
                        // purchaseInProgress stops repeated taps from starting more purchases.
                        // Both callbacks clear it, and only a completed purchase hides the banner.
                        if (purchaseInProgress == false) {
                            purchaseInProgress = true;

                            final BillingManager handler = BillingManager.getInstance(MainActivity.this);
                            handler.setPurchaseCallback(new BillingManager.PurchaseCallback() {
                                @Override
                                public void onPurchase(Purchase purchase) {
                                    purchaseInProgress = false;
                                    store.setVisibility(View.GONE);
                                }

                                @Override
                                public void onBillingError(com.android.billingclient.api.a_2 error) {
                                    error.a();
                                    purchaseInProgress = false;
                                }
                             });

                            // The two listed product ids buy with product details from
                            // getProducts, the second through getDiscount; every other offer goes
                            // through buyOffer.
                            if (d.getProductId().equalsIgnoreCase("com.fel.one.premium.lifetime")) {
                                handler.buyProduct(MainActivity.this, BillingManager.getInstance(MainActivity.this).getProducts().getProductDetails());
                            } else if (d.getProductId().equalsIgnoreCase("com.fel.one.premium.lifetime.30off")) {
                                handler.buyProduct(MainActivity.this, BillingManager.getInstance(MainActivity.this).getProducts().getDiscount().getProductDetails());
                            } else {
                                handler.buyOffer(MainActivity.this, d);
                            }
                        }
                        return false;
                    }
                });

                // The close button only hides the banner; unlike the warning banner, no dismiss
                // time is stored.
                gL = new AlphaTouchListener(openMain, true);
                gL.setTouchFilter(new AlphaTouchListener.TouchFilter() {
                    @Override
                    public boolean accept(View view) {
                        store.setVisibility(View.GONE);
                        return false;
                    }
                });
            }
        } else {
            hideStoreOffer();
        }
    }

    /**
     * Adds search as an overlay tagged fav_search_frag and sets currentTab to -1, which
     * restoreSelectedTab maps to home and showPopups treats like home. Exceptions here are
     * dropped.
     */
    public void openFavouriteSearch() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            SearchMainFragment f = new SearchMainFragment();
            f.setStandalone(false);

            fm.beginTransaction()
                    .add(ResourceIds2.dashOverlayContainer, f, "fav_search_frag")
                    .commit();

            currentTab = -1;
        } catch (Exception ex) {
        }
    }

    /** Same check as isSignedIn; the tab fragments ask under this name. */
    public boolean isUserSignedIn() {
        return isSignedIn();
    }

    /** Closing search (currentTab -1) goes back to the tab that was in front, home for -1. */
    public void showDashboard() {
        restoreSelectedTab();
    }

    public void refreshPremiumStatus() {
        refreshPremiumState();
    }

    /**
     * Brings the home tab to the front. With closeOverlays the screens stacked above the tabs
     * (menu, courses, course list, search) are removed first.
     */
    public void resetToDashboardTab(boolean closeOverlays) {
        // Stops when finishing. With closeOverlays, the listed overlay tags are removed with state
        // loss allowed; then the bar is shown and home selected.
        if (isFinishing()) return;
        if (closeOverlays) {
            FragmentManager fm = getSupportFragmentManager();
            for (String tag : new String[]{"menu_without_menu", "courses_all_list_fragment", "courses_main_fragment", "fav_search_frag", "placement_main_fragment_tag"}) {
                Fragment f = fm.findFragmentByTag(tag);
                if (f != null && f.isAdded()) {
                    fm.beginTransaction().remove(f).commitAllowingStateLoss();
                }
            }
        }
        showBottomNavigation();
        bottomNavigation = (BottomNavigationView) findViewById(ResourceIds2.dashBottomNavigationView);
        if (bottomNavigation != null) {
            if (currentTab == -1) currentTab = 0;
            bottomNavigation.setSelectedItemId(ResourceIds2.dash_menu_home);
        }
    }

    /**
     * Progress moved under the course map (word progress sync): the badge is recounted and every
     * course page reloads the next time it is asked (ProgressEvent 101).
     */
    public void refreshDashboard() {
        // The badge is refreshed and the dash tab apps reset before ProgressEvent 101 goes out for
        // app ids 1, 2 and 3.
        refreshNotificationBar();
        AppPreferences.resetDashTabApps(this);
        for (int appId = 1; appId <= 3; appId++) {
            EventBus.getDefault().post(new ProgressEvent(appId, 101));
        }
    }

    /**
     * The entitlement may have changed (a referral reward, a promo): it is read again and, when
     * asked, the offer banner follows it.
     */
    public void refreshAds(boolean refreshOffer) {
        refreshPremiumState();
        // With refreshOffer false, the banner is left as it is.
        if (refreshOffer) {
            checkOffer();
        }
    }

    /**
     * Removes the signed-in user's cloud record and signs out; the local data is reset by the
     * sign-out (signOutAndReset).
     */
    public void deleteAccount() {
        // Needs a current user. Both deletes are started and signOutAll(false) runs right away,
        // without waiting for their results.
        auth.credential.x_2 user = getCurrentUser();
        if (user != null) {
            String userID = AppUtils.getCorrectUid(this, user);
            FirebaseFirestore.f().c("app").K("c_v1").k("u").K(userID).l();
            // The synced settings, progress and referral data live under v1/users/<uid>.
            hi.g_2.b().f("v1").w("users").w(userID).commit();
            signOutAll(false);
        }
    }

    /**
     * The course map recorded changed topics (after a game): they are flushed when the home tab
     * shows again, or right away when it is in front.
     */
    public void onTopicsChanged() {
        // Flushed now only on the home tab while not paused; otherwise pendingTab waits for
        // showDashboardFragment to post it.
        if (currentTab == ResourceIds2.dash_menu_home && !isPaused) {
            EventBus.getDefault().post(new ProgressEvent(AppPreferences.getLastApp(this), 103));
        } else {
            pendingTab = true;
        }
    }

    /** Before a course switch: the courses screen remembers the course it is leaving. */
    public void prepareCourseChange() {
        // Does nothing unless the courses screen is open.
        Fragment f = getSupportFragmentManager().findFragmentByTag("courses_main_fragment");
        if (f instanceof MainCoursesFragment) {
            ((MainCoursesFragment) f).saveLanguage();
        }
    }

    /**
     * After a course switch: the courses screen closes (its onDestroyView moves databases, billing
     * and notifications to the new course), the top bar shows the new flag and the course map
     * reloads, the home tab with the new course's pages.
     */
    public void applyCourseChange() {
        Fragment f = getSupportFragmentManager().findFragmentByTag("courses_main_fragment");
        if (f != null) {
            AppUtils.removeFragment(this, f);
        }
        showBottomNavigation();
        restoreSelectedTab();
        if (dashboardFragment != null) {
            dashboardFragment.onResume();   // as when the home tab is shown again: its pages follow the course
        }
        refreshTopBar();
        refreshDashboard();
        // The warning banner is checked last, after the course switch, so it follows the new
        // course's lesson state.
        checkWarningStore();
    }

    /** The course list under the courses screen is read again (a course was added or removed). */
    public void refreshCourseList() {
        Fragment f = getSupportFragmentManager().findFragmentByTag("courses_main_fragment");
        if (f instanceof MainCoursesFragment) {
            ((MainCoursesFragment) f).refreshAdapter();
        }
    }

    /**
     * A course was chosen from the list of courses to add: the list closes (with the placement
     * test offered for the new course, closeCoursesAndShowPlacement) and the map follows.
     */
    public void refreshAfterCourseChange() {
        closeCoursesAndShowPlacement();
        refreshTopBar();
        refreshDashboard();
    }

    /**
     * The courses screen is laid out: the tutorial hand points at the course list (scene
     * COURSES_SCREEN, level 0 = the hand's own count, so it stops after TutorialHand.SHOW_LIMIT).
     */
    public void onCoursesShown() {
        // Skipped while finishing or paused, and when courses_list is missing from the layout; the
        // highlight is requested with a delay of 300.
        if (isFinishing() || isPaused) return;
        View list = findViewById(com.norvotix.R.id.courses_list);
        if (list != null) {
            new PrefKeys().show(this, new app.hand.HighlightOptions(PrefKeys.COURSES_SCREEN, 0, list, null, true, null, -1, -1), 300);
        }
    }

}
