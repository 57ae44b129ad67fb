/*
 * Keeps what the dashboard tabs share and the flags that carry one event over to a later resume or
 * tab switch. currentTab is the hub: continueLearning, onReturnFromGame, updateTabState and
 * setupNavigationItems all read it to decide whether to act now or defer. A return from a game
 * sets popupsDisabled, pendingTab or consumes suppressRedirect, and each is cleared by a later
 * onResume or home-tab show. Results reach the screens as EventBus posts (DashboardEvent,
 * ProgressEvent, ActionEvent), never by direct calls. The fragment and container checks let
 * callers decide whether a popup may go on screen.
 */
package base;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvotix.activities.AuthActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;

import org.greenrobot.eventbus.EventBus;

import app.endgame.InAppNotifications;
import app.integrity.AnalyticsTracker;
import app.resources.ResourceIds2;
import crash.CrashReporter;
import events.ActionEvent;
import events.DashboardEvent;
import progress.ProgressEvent;

/**
 * State and services of the dashboard host (MainActivity): which bottom tab is in front, whether
 * the screen is paused, the session start, and the one-shot flags set by dashboard events. The
 * tab switching itself (fragments, bar) is MainActivity's; this class keeps what the tabs share.
 */
public abstract class BaseDashboardActivity extends AuthActivity {

    /**
     * Menu id of the bottom tab in front (ResourceIds2.dash_menu_*); -1 while an overlay such as
     * search stands in for the tabs, 0 before the first tab was shown.
     */
    public int currentTab = 0;
    /** True between onPause and the next onResume; popups and games are not started meanwhile. */
    public boolean isPaused = false;
    /** Time (AppUtils.getCurrentTime) the dashboard session started, set in onCreate. */
    public long sessionStart;
    /**
     * Set when the course map recorded changed topics while another tab (or a game) was in front:
     * the next time the home tab shows, its pending topics are flushed (ProgressEvent 103).
     */
    public boolean pendingTab = false;
    /**
     * True for the resume that follows a return from a game: that return already queued the
     * popups (showPopupsDelayed), so onResume must not ask for them again. Cleared when that
     * resume ends.
     */
    public boolean popupsDisabled = false;
    /**
     * Set by DashboardEvent 24 (a game reached full progress and the in-app review is due): the
     * return from the game then asks for the review instead of continuing the learning path.
     */
    public boolean suppressRedirect = false;
    /** Mode given to setOrientationMode: 1 portrait, 2 portrait on phones / free on tablets. */
    public int orientationMode = 2;

    /**
     * 1 keeps the screen in portrait, 2 lets tablets turn freely while phones stay in portrait,
     * any other value gives the orientation back to the user.
     */
    public void setOrientationMode(int mode) {
        // The mode is stored before it is applied, so orientationMode holds the last requested
        // value even when that value is neither 1 nor 2.
        orientationMode = mode;
        if (mode == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (mode == 2) {
            // Example: mode 2 on a phone goes through AppUtils.applyOrientation with portrait
            // instead of setRequestedOrientation; on a tablet it gets USER, the same as the
            // fallback branch.
            if (AppUtils.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            } else {
                AppUtils.applyOrientation(this, Configuration.ORIENTATION_PORTRAIT);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    /**
     * Session bookkeeping and analytics of the dashboard start: session count, user properties and
     * the dashboard-opened event.
     */
    public void initServices() {
        // ensureAnalytics runs before the two log calls, as logEvent also calls it before it uses
        // analytics.
        AppPreferences.incrementAppSessionCount(this);
        ensureAnalytics();
        logUserProperties();
        logAppDashboard();
    }

    /**
     * The sign-in listeners (Google client, Facebook callback, user creation time), so that the
     * sign-in screens opened from the dashboard can complete here.
     */
    public void initListeners() {
        // Passes AuthActivity's current requestType back in, so the sign-in setup is redone with
        // the value already held.
        setRequestType(requestType);
    }

    /**
     * Re-reads the entitlement of the selected course (billing stand-in + stored purchases) and
     * tells the screens when it changed since the last check (ActionEvent PREMIUM_UPDATED and
     * DashboardEvent 26, as refreshPremiumState does).
     */
    public void refreshSubscriptionState() {
        // The check is per course: it uses the course selected now, so switching course can flip
        // the result without any purchase.
        boolean premium = BillingManager.getInstance(this).isPurchased(AppUtils.getSelectedCourseId(this));
        // The first call only records the value, because lastPremiumState is still null. Example:
        // null then true posts nothing; a later false posts both events.
        if (lastPremiumState != null && premium != lastPremiumState) {
            EventBus.getDefault().post(new ActionEvent(ActionEvent.PREMIUM_UPDATED));
            EventBus.getDefault().post(new DashboardEvent(26));
        }
        // Stored on every call, so two equal results in a row post nothing.
        lastPremiumState = premium;
    }

    /** Entitlement seen by the last refreshSubscriptionState; null before the first check. */
    public Boolean lastPremiumState = null;

    /**
     * After a sign-in, a merge or on each resume: the account's creation time, the crash user id
     * and the top bar (DashboardEvent 9) follow the user that is signed in now.
     */
    public void refreshUserData() {
        // Runs whether or not a user is signed in. The crash user id is set only when isSignedIn
        // holds and a current user exists, and it is never reset here.
        refreshUserCreationTime();
        if (isSignedIn() && getCurrentUser() != null) {
            CrashReporter.getInstance().setUserId(AppUtils.getCorrectUid(this, getCurrentUser()));
        }
        // Posted in every case, so the top bar is redrawn after a sign-out as well.
        EventBus.getDefault().post(new DashboardEvent(9));
    }

    /** The in-app reminders due now are created and the notification badge is recounted. */
    public void refreshReminders() {
        // Event 25 is posted only after the reminders are created, so the recount includes them.
        new InAppNotifications().refreshNotification13(this);
        EventBus.getDefault().post(new DashboardEvent(25));
    }

    /** A dialog fragment is showing. */
    public boolean hasOpenDialog() {
        // Only dialog fragments that are added and whose dialog exists and is on screen count. A
        // DialogFragment that is added but not yet showing gives false. Child fragments live in
        // child managers and are not searched.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.isAdded()
                    && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** An offer screen (reverse-trial gift, shake offer) is showing. */
    public boolean hasOpenOffer() {
        // Matching is by tag alone, so an offer must have been added with exactly one of these
        // tags. Being present in the manager counts, even if the view is hidden.
        if (getSupportFragmentManager().findFragmentByTag("AdGift3DaysExpiredFragment") != null
                || getSupportFragmentManager().findFragmentByTag("AdShakeOfferFragment") != null) {
            return true;
        }
        return false;
    }

    /** Something stands above the tabs: the overlay, notification or fragment containers are not empty. */
    public boolean hasOpenOverlay() {
        // Checks stop at the first container that has children.
        return hasChildren(ResourceIds2.dashOverlayContainer)
                || hasChildren(ResourceIds2.dashNotificationContainer)
                || hasChildren(ResourceIds2.fragment_container);
    }

    /**
     * A missing view, or one that is not a ViewGroup, counts as empty. For example, an id that is
     * absent from the current layout gives false instead of an exception.
     */
    public final boolean hasChildren(int containerId) {
        View v = findViewById(containerId);
        return v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0;
    }

    /**
     * Goes on along the learning path: the course map of the last course type is shown and asked
     * to reload (ProgressEvent 101), so the next topic is in front.
     */
    public void continueLearning() {
        // When the layout has no bar, only the reload event below is posted.
        BottomNavigationView bar = findViewById(ResourceIds2.dashBottomNavigationView);
        // Selection is skipped when home is already in front; the reload event is posted either
        // way.
        if (bar != null && currentTab != ResourceIds2.dash_menu_home) {
            bar.setSelectedItemId(ResourceIds2.dash_menu_home);
        }
        // getLastApp picks which course type's map receives event 101.
        EventBus.getDefault().post(new ProgressEvent(AppPreferences.getLastApp(this), 101));
    }

    /**
     * A game ended without an after-game popup. The popups of this return are queued by the caller,
     * so the resume that follows skips its own; a due in-app review (DashboardEvent 24) goes first,
     * and the course map is told its topics changed.
     */
    public void onReturnFromGame() {
        // Set before anything else, so the following onResume skips its popups even if the review
        // request below fails; onResume clears it again.
        popupsDisabled = true;
        // This is a one-shot: the flag and the stored review preference are turned off before
        // asking, so a later game return does not ask again.
        if (suppressRedirect) {
            suppressRedirect = false;
            AppPreferences.setNeedShowGoogleInAppReview(this, false);
            requestInAppReview();
        }
        // With home in front, its topics are flushed now (event 103). Otherwise pendingTab defers
        // the same flush until home is next shown.
        if (currentTab == ResourceIds2.dash_menu_home) {
            EventBus.getDefault().post(new ProgressEvent(AppPreferences.getLastApp(this), 103));
        } else {
            pendingTab = true;
        }
    }

    /** Asks Play for the in-app review flow (served library); failures are ignored. */
    public void requestInAppReview() {
        // Exceptions from creating the manager or starting the request are recorded, not thrown. A
        // failed asynchronous request just launches nothing.
        try {
            final com.google.android.play.core.review.ReviewManager manager =
                    com.google.android.play.core.review.ReviewManagerFactory.create(this);
            manager.requestReviewFlow().addOnCompleteListener(task -> {
                // The result arrives later, possibly after the activity started closing, so the
                // flow is launched only while it is not finishing.
                if (task.isSuccessful() && !isFinishing()) {
                    manager.launchReviewFlow(this, task.getResult());
                }
            });
        } catch (Exception ex) {
            CrashReporter.getInstance().recordException(ex);
        }
    }

    /** Unread in-app notifications, shown on the top bar's bell. */
    public int getNotificationCount() {
        // Counted fresh on every call through a new InAppNotifications; nothing is cached in the
        // activity.
        return new InAppNotifications().countNotifications(this);
    }

    /**
     * After a tab switch: the bar marks the tab in front, the last tab is remembered and the
     * screen view is logged.
     */
    public void updateTabState() {
        BottomNavigationView bar = findViewById(ResourceIds2.dashBottomNavigationView);
        // 0 (no tab shown yet) and -1 (overlay in front) have no menu item, so the bar is left as
        // it is.
        if (bar != null && currentTab != 0 && currentTab != -1) {
            MenuItem item = bar.getMenu().findItem(currentTab);
            // Only an unchecked item is checked, so a tab that is already marked is not set again.
            if (item != null && !item.isChecked()) {
                item.setChecked(true);
            }
        }
        // getTabName returns null for 0, -1 and unknown ids, so no screen view is logged then.
        String name = getTabName(currentTab);
        if (name != null) {
            new AnalyticsTracker().logScreenView(this, name);
        }
    }

    /**
     * Maps the five tab menu ids to analytics screen names. Any other id, including 0 and -1,
     * gives null, which callers read as nothing to log.
     */
    public final String getTabName(int tab) {
        if (tab == ResourceIds2.dash_menu_home) return "dashboard_home";
        if (tab == ResourceIds2.dash_menu_you) return "dashboard_you";
        if (tab == ResourceIds2.dash_menu_tools) return "dashboard_tools";
        if (tab == ResourceIds2.dash_menu_store) return "dashboard_store";
        if (tab == ResourceIds2.dash_menu_more) return "dashboard_more";
        return null;
    }

    /**
     * Every tab shows its label; the item selected at start gets the checked state, and the
     * handler (MainActivity.onNavigationItemSelected) restyles the titles on each switch.
     */
    public void setupNavigationItems(BottomNavigationView bar) {
        // Labels are shown for every item, whatever the number of items.
        bar.setLabelVisibilityMode(com.google.android.material.bottomnavigation.LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        Menu menu = bar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Every item is made checkable so that setChecked, here and in updateTabState, takes
            // effect.
            menu.getItem(i).setCheckable(true);
        }
        // currentTab 0 or -1 selects nothing, and an id missing from this menu gives null, so no
        // item is checked.
        MenuItem item = currentTab > 0 ? menu.findItem(currentTab) : null;
        if (item != null) {
            item.setChecked(true);
        }
    }

    /**
     * A fresh start opens the You tab instead of home when a purchase or the daily goal is waiting
     * there: the launch intent asks for it (extra "openYou").
     */
    public boolean shouldOpenYouTab() {
        // A missing intent or a missing extra gives false.
        return getIntent() != null && getIntent().getBooleanExtra("openYou", false);
    }

    /**
     * The dashboard started with a signed-in account: the crash reports carry the user, and a
     * pending referral is submitted (DashboardEvent 17 on success).
     */
    public void onSignedIn() {
        // Unlike refreshUserData, this only checks that a current user exists, not isSignedIn.
        // showGuideIfNeeded runs in either case.
        if (getCurrentUser() != null) {
            CrashReporter.getInstance().setUserId(AppUtils.getCorrectUid(this, getCurrentUser()));
        }
        showGuideIfNeeded();
    }

    /** Logs a dashboard analytics event with the given parameters. */
    public void logEvent(Bundle bundle) {
        // ensureAnalytics is called first, so this works even when initServices has not run.
        ensureAnalytics();
        analytics.logEvent("dashboard_event", bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The resume after a return from a game has passed; later resumes ask for popups again.
        popupsDisabled = false;
    }
}
