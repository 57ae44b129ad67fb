/*
 * Shows the user's stats dashboard as a RecyclerView of ListItem rows, or a sign-in banner when
 * the hosting AuthActivity reports no signed-in user. onViewCreated keeps the activity in a weak
 * reference, builds the rows, shows or hides the banner and posts setupRecycler to bind the
 * adapter later. Rows are rebuilt and rebound when a sticky ActionEvent with code 200 arrives,
 * when the menu becomes visible and the sign-in state differs from lastState, or on a
 * configuration change while visible. EventBus registration is done in onStart and undone in
 * onStop and onDestroyView.
 */
package app.dailygoal;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import items.ListItem;
import items.ProgressSection;
import app.dashboard3.DashboardAdapter;
import events.ActionEvent;
import app.integrity.AlphaTouchListener;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.norvotix.activities.AuthActivity;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.circleProgress.CircleProgressView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class YouStatsFragment extends Fragment
{
    /**
     * Both views are looked up in onViewCreated; setupRecycler returns early while recyclerView is
     * null.
     */
    public RecyclerView recyclerView;
    public RelativeLayout bannerContainer;

    /**
     * buildItems clears and refills this list in place instead of replacing it; each setupRecycler
     * hands it to a new DashboardAdapter.
     */
    public ArrayList<ListItem> items = new ArrayList<>();
    /**
     * Hosting activity, cast at each use to Context, FragmentActivity or AuthActivity; null until
     * onViewCreated, and setMenuVisibility skips refresh while it is null.
     */
    public WeakReference activityRef;

    /**
     * Last value passed to setMenuVisibility; configuration changes refresh only while it is true.
     */
    public boolean menuVisible = false;

    /**
     * Sign-in state from the last refresh (1 signed in, 0 not); it starts at -1, which
     * getSubscriptionState never returns, so the first visible refresh always rebuilds.
     */
    public int lastState = -1;

    /**
     * Sticky, so an event posted before registration is still delivered when onStart registers;
     * MAIN runs the rebuild on the UI thread. Only code 200 triggers work.
     */
    @Subscribe (sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent event)
    {
        if (event != null && event.getCode() == 200)
        {
            buildItems();
            setupRecycler();
        }
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(LayoutIds.fragment_you_stats, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The trace is stopped once setupRecycler has only been posted, so the deferred binding
        // runs outside it.
        com.google.firebase.perf.metrics.Trace t = tracing.PerformanceTracer.startTrace("YouStatsFragment");
        super.onViewCreated(view, savedInstanceState);

        activityRef = new WeakReference<>(getActivity());
        recyclerView = view.findViewById(ViewIds.you_stats_list);
        bannerContainer = view.findViewById(ViewIds.you_stats_banner_container);

        buildItems();
        showBanner();
        // Deferred to the view's message queue; if the view is still not attached when it runs,
        // setupRecycler's guard skips binding.
        view.post(this::setupRecycler);
        t.stop();
    }
    private void setupRecycler()
    {
        // Guards against a missing or detached view and a collected activity, since calls also
        // arrive from posted runnables and bus events.
        if (getView() == null || !getView().isAttachedToWindow() || recyclerView == null) return;
        if (activityRef == null || activityRef.get() == null) return;

        recyclerView.setLayoutManager(new LinearLayoutManager(((Context) activityRef.get())));
        recyclerView.suppressLayout(true);

        DashboardAdapter adapter = new DashboardAdapter((Context) activityRef.get(), items);
        recyclerView.setAdapter(adapter);
    }
    private void buildItems()
    {
        if(items == null) items = new ArrayList<>();
        // While signed out the list is left as it is, so rows from an earlier signed-in build
        // remain and an empty list stays empty.
        if (!((AuthActivity) activityRef.get()).isSignedIn()) return;

        // Fixed row order by type code: 9, then 1 carrying the progress rings, 2, 3, 4 only when
        // AppUtils.hasChallengeAlphabet holds, and 5, giving five or six rows.
        items.clear();
        items.add(new ListItem(9));
        items.add(new ListItem(1, createProgressItem()));
        items.add(new ListItem(2));
        items.add(new ListItem(3));
        if(AppUtils.hasChallengeAlphabet(((Context) activityRef.get())))
            items.add(new ListItem(4));
        items.add(new ListItem(5));
    }
    /**
     * Signed out replaces any banner in the container with a freshly inflated one, so repeated
     * calls while signed out show a single banner.
     */
    public final void showBanner()
    {
        if(!((AuthActivity) activityRef.get()).isSignedIn())
        {
            LayoutInflater layoutInflator = (LayoutInflater) ((FragmentActivity) activityRef.get()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflator.inflate(LayoutIds.you_stats_banner, null);

            bannerContainer.removeAllViews();
            bannerContainer.addView(view);
            bannerContainer.setVisibility(View.VISIBLE);

            LinearLayout layout = view.findViewById(ViewIds.you_stats_banner_button);

            AlphaTouchListener touchListener = new AlphaTouchListener(layout, true);
            touchListener.setTouchFilter(view1 -> {
                // The banner button posts a sticky ActionEvent with code 201 on each tap.
                EventBus.getDefault().postSticky(new ActionEvent(201));
                return false;
            });
        }
        else
        {
            // When signed in, the banner is removed and the container set to GONE so it takes no
            // space.
            bannerContainer.removeAllViewsInLayout();
            bannerContainer.setVisibility(View.GONE);
        }
    }
    /**
     * Reduces the sign-in state to 1 or 0 for comparison with lastState.
     */
    public final int getSubscriptionState()
    {
        if(((AuthActivity) activityRef.get()).isSignedIn())
            return 1;

        return 0;
    }
    /**
     * Builds rings in a fixed order with ids 0 to 3: ring 0 only if the current language has a
     * descriptor, ring 1 only if it has media, and rings 2 and 3 always. Each ring gets a previous
     * link only if a ring precedes it, and the last ring has no next link; e.g. media but no
     * descriptor gives ring 1 without a previous link, then 2 and 3 with one.
     */
    public final ProgressSection createProgressItem()
    {
        ArrayList<CircleProgressView.Ring> portal = new ArrayList<>();

        // A detached fragment gets an empty ring list, with no resources read.
        if(getContext() == null) return new ProgressSection(portal);

        boolean hasDictionary = AppUtils.hasLanguageDescriptor(((Context) activityRef.get()), AppUtils.getLanguageId((Context) activityRef.get()));
        boolean hasHints = AppUtils.hasMediaForLanguage(((Context) activityRef.get()), AppUtils.getLanguageId((Context) activityRef.get()));

        // -1 means no connector on that side of the ring
        if(hasDictionary)
            portal.add(new CircleProgressView.Ring(0, ((FragmentActivity) activityRef.get()).getResources().getString(StringIds.ring_dictionary), -1, ResourceIds.ring_link_next));

        if(hasHints)
            portal.add(new CircleProgressView.Ring(1, ((FragmentActivity) activityRef.get()).getResources().getString(StringIds.ring_hints), hasDictionary ? ResourceIds.ring_link_previous : -1, ResourceIds.ring_link_next));

        // The exercise ring has a previous link only when at least one optional ring was added
        // before it.
        portal.add(new CircleProgressView.Ring(2, ((FragmentActivity) activityRef.get()).getResources().getString(StringIds.ring_exercise), (hasDictionary || hasHints) ? ResourceIds.ring_link_previous : -1, ResourceIds.ring_link_next));
        portal.add(new CircleProgressView.Ring(3, ((FragmentActivity) activityRef.get()).getResources().getString(StringIds.ring_history), ResourceIds.ring_link_previous, -1));

        return new ProgressSection(portal);
    }
    public final void refresh(boolean force)
    {
        // force bypasses the comparison; otherwise a rebuild happens only when the sign-in state
        // changed since the last refresh, or on the first one.
        if(lastState != getSubscriptionState() || force)
        {
            buildItems();
            setupRecycler();
            showBanner();
            lastState = getSubscriptionState();
        }
    }
    @Override
    public void onStart()
    {
        super.onStart();
        // Checked first because EventBus throws when the same subscriber is registered twice.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }
    @Override
    public void onStop()
    {
        super.onStop();
        // While stopped no events arrive; a sticky 200 posted in the meantime is delivered again
        // on the next onStart.
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Forced so rows are rebuilt even when lastState still matches.
        if(menuVisible) refresh(true);
    }
    @Override
    public void setMenuVisibility(final boolean visible)
    {
        super.setMenuVisibility(visible);

        menuVisible = visible;
        // activityRef is null until onViewCreated, and refresh needs the activity, so earlier
        // calls only record the visibility.
        if(visible && activityRef != null)
            refresh(false);
    }
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
