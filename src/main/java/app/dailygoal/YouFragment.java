/*
 * Hosts a dashboard screen with a three-tab ViewPager2 that the user cannot swipe, a badge and a
 * guided tour. onViewCreated finds the views, reads whether the intro was seen today, fills the
 * tab list and builds the adapter, opening on tab 1. The first time tab 0 is selected while the
 * intro is unseen, a delayed task records it as seen, hides the badge and posts a DashboardEvent.
 * Between onStart and onStop the fragment listens on EventBus for ActionEvents that switch to tab
 * 1 or recreate the activity.
 */
package app.dailygoal;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.dashboard3.TabPagerAdapter;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.perf.metrics.Trace;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import pager.PagerController;
import ui.TourHelper;
import events.DashboardEvent;
import events.ActionEvent;
import app.integrity.AnalyticsTracker;
import tracing.PerformanceTracer;

import animation.AnimationBuilder;
import animation.AnimationCurve;
import animation.AnimationOptions;

import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

public class YouFragment extends Fragment {

    private AppBarLayout appBar;

    private TabPagerAdapter pagerAdapter;

    private PagerController pagerController;

    /**
     * Shown only while free access is available and the intro has not been seen.
     */
    private ImageView badge;

    /**
     * True once the intro was seen today; loaded in onViewCreated and set when tab 0 is first
     * opened.
     */
    private boolean introShown = false;

    /**
     * Tab identifiers handed to both the adapter and the tour; populateTabs clears the list first,
     * so repeated calls still leave three entries.
     */
    private final ArrayList<Integer> tabs = new ArrayList<>();

    private TourHelper tourHelper;

    private void populateTabs() {

        tabs.clear();

        tabs.add(Integer.valueOf(0));

        tabs.add(Integer.valueOf(1));

        tabs.add(Integer.valueOf(2));
    }

    /**
     * Needs pagerController from onViewCreated and a view lifecycle, since the adapter is tied to
     * that lifecycle.
     */
    private void setupPager() {

        if(getActivity() != null){

            pagerAdapter = new TabPagerAdapter(

                    getChildFragmentManager(),

                    tabs,

                    getViewLifecycleOwner().getLifecycle()
            );

            if(pagerController != null) {

                pagerController.getPager().setAdapter(pagerAdapter);

                // Opens on the middle tab without a scroll animation.
                pagerController.setCurrentItem(1,false);

                pagerController.getPager().registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

                    @Override
                    public void onPageSelected(int position) {

                        super.onPageSelected(position);

                        // Only the first visit to tab 0 counts; after the 1 s delay the task stops
                        // if the fragment is detached, before touching preferences.
                        if(!introShown && position == 0){

                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    if(getActivity() == null) return;

                                    introShown = true;

                                    updateBadgeVisibility();

                                    AppPreferences.setLastSeenTodayTasks(getActivity());

                                    EventBus.getDefault().post(

                                            new DashboardEvent(
                                                    41
                                            )
                                    );
                                }
                            }, 1000);
                        }
                    }
                });
            }
        }
    }

    /**
     * Dismisses any running tour before starting a new one from the pager's current item, so
     * repeated onResume calls do not stack tours.
     */
    private void showTour(){

        if(getActivity() != null){

            populateTabs();

            if(tourHelper != null){
                tourHelper.dismiss();
            }

            tourHelper = new TourHelper(

                    getActivity(),

                    appBar,

                    pagerController,

                    tabs,

                    pagerController.getPager().getCurrentItem()
            );

            tourHelper.start();
        }
    }

    private void updateBadgeVisibility(){

        if(badge != null){

            badge.setVisibility(

                    (AppUtils.isFreeAccessAvailable(getActivity()) && !introShown)

                            ? View.VISIBLE

                            : View.GONE
            );
        }
    }

    /** MainActivity's name for postRefreshEvent (after a purchase / DashboardEvent 18). */
    public void refresh(){

        postRefreshEvent();
    }

    /**
     * This class's own subscriber has no case for action 5, so it does not react to this event.
     */
    public void postRefreshEvent(){

        EventBus.getDefault().post(

                new ActionEvent(5, null
                ));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        return inflater.inflate(

                ResourceIds3.fragment_you,

                container,

                false
        );
    }

    /**
     * Dismisses the tour and clears the adapter's items, then drops the references so a later
     * onViewCreated rebuilds them.
     */
    @Override
    public void onDestroy(){

        super.onDestroy();

        if(tourHelper != null){
            tourHelper.dismiss();
        }

        tourHelper = null;

        if(pagerAdapter != null){
            pagerAdapter.clearItems();
        }

        pagerAdapter=null;

        pagerController=null;
    }

    /**
     * Sticky, so an ActionEvent posted sticky before onStart is delivered on registration, on the
     * main thread. 201 scrolls to tab 1 with animation, 2 recreates the activity, and other
     * actions are ignored.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent action){

        if(action != null){

            switch(
                    action.getAction()
            ){

                case 201:

                    if(pagerController != null && pagerController.getPager() != null)
                        pagerController.getPager().setCurrentItem(1,true);
                    break;

                case 2:

                    if(getActivity() != null)
                        getActivity().recreate();
                    break;

            }
        }
    }

    /**
     * Logs the screen view on every resume and starts the tour only when the activity's current
     * tab is this screen.
     */
    @Override
    public void onResume(){

        super.onResume();

        new AnalyticsTracker()

                .trackScreen(

                        getActivity(),

                        "dashboard_you"
                );

        if(getContext() instanceof MainActivity){

            if(
                    ((MainActivity)getContext()).currentTab == ResourceIds2.dash_menu_you
            ){

                showTour();
            }
        }

        updateBadgeVisibility();
    }

    /**
     * The check avoids a double registration; onStop unregisters, so events arrive only while the
     * fragment is started.
     */
    @Override
    public void onStart(){

        super.onStart();

        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop(){

        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    /**
     * The trace covers the whole view setup and is stopped even when there is no context.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){

        Trace trace =

                PerformanceTracer.startTrace(

                        "YouFragment"
                );

        super.onViewCreated(
                view,
                savedInstanceState
        );

        if(getContext() != null){

            new AnimationBuilder.AnimationTargetBuilder(

                    view.findViewById(
                            ResourceIds2.you_content
                    )
            )

                    .withOptions(

                            new AnimationOptions()

                                    .setDuration(360L)

                                    .setCurve(

                                            AnimationCurve.IN
                                    )
                    )

                    .build()

                    .start();

            ViewPager2 mainViewPager =

                    view.findViewById(
                            ResourceIds2.you_pager
                    );

            // Disable user swiping
            mainViewPager.setUserInputEnabled(false);

            appBar =

                    view.findViewById(
                            ResourceIds2.app_bar
                    );

            pagerController =

                    new PagerController(
                            mainViewPager
                    );

            badge =

                    view.findViewById(
                            ResourceIds2.you_badge
                    );

            // This seen-today flag decides both the badge and whether opening tab 0 runs the intro
            // task.
            introShown =

                    AppPreferences.isLastSeenToday(
                            getActivity()
                    );

            populateTabs();

            setupPager();

            updateBadgeVisibility();
        }

        trace.stop();
    }
}
