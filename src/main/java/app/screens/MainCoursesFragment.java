/*
 * Shows the user's course list, with a banner that opens the full course list, a hint button that
 * expands or collapses the list, and a back button. onViewCreated records the last course id.
 * onDestroyView compares it with the current id and, if it changed or saveLanguage was called,
 * closes the old course's databases, switches billing, rebuilds notifications, resets preferences,
 * posts refresh events and saves course counts. While shown, the host's bottom navigation is
 * hidden after each resume and configuration change, and it is shown again in onDestroyView. A
 * RefreshEvent of type 2 reloads the list and the banner.
 */
package app.screens;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.courses.CourseListAdapter;
import events.DashboardEvent;
import com.norvotix.utils.BillingManager;
import app.dashboard4.CourseRepository;
import database.PhrasesDatabase;
import database.DatabaseProvider3;
import app.endgame.InAppNotifications;
import events.ActionEvent;
import app.hand.PrefKeys;
import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;
import app.integrity.CourseAccessChecker;
import events.FragmentEvent;
import events.PageChangedEvent;
import app.refresh.RefreshEvent;
import app.resources.AnimRes;
import app.resources.DimenRes;
import app.resources.Layouts;
import app.resources.ViewIds;
import tracing.PerformanceTracer;

import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.google.firebase.perf.metrics.Trace;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainCoursesFragment extends Fragment {

    public RecyclerView recyclerView;
    public CourseListAdapter adapter;
    public LinearLayout bannerLayout;
    public ImageView scrollHintView;
    public TextView titleView;

    /**
     * Value from AppUtils.getScreenOrientation, set in onViewCreated and compared in
     * onConfigurationChanged to detect a change.
     */
    public Integer lastWidthDp;
    /**
     * Course id at view creation or at the last saveLanguage call. onDestroyView compares it with
     * the current id.
     */
    public int savedLanguage;
    /**
     * Set only by saveLanguage. When set, it forces the course-switch work on destroy even if the
     * ids match.
     */
    public boolean languageChanged = false;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);

        if (titleView != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            // Read from resources on every configuration change, so the title gets the margin for
            // the new configuration on both top and bottom.
            int margin = (int) getResources().getDimension(DimenRes.add_course_title_margin);
            params.bottomMargin = margin;
            params.topMargin = margin;
            titleView.setLayoutParams(params);
        }

        Integer currentOrientation = AppUtils.getScreenOrientation(getActivity());
        // Re-layout happens only when the orientation value differs from the stored one, for
        // example a turn from portrait to landscape.
        if (!lastWidthDp.equals(currentOrientation)) {
            lastWidthDp = currentOrientation;
            // Reset the adapter to trigger re-layout when the configuration changes
            if (recyclerView != null && adapter != null) {
                // Save the last visible position
                int lastVisibleItemPosition = 0;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                }
                // Setting the same adapter again makes RecyclerView drop its current rows and bind
                // them again for the new width.
                recyclerView.setAdapter(adapter);
                // Restore the last visible position after the configuration change
                if (lastVisibleItemPosition > 0) {
                    recyclerView.scrollToPosition(lastVisibleItemPosition);
                }
            }
        }

        // Hides the bottom navigation again after every configuration change, whether or not the
        // orientation changed.
        openMainMenu();
    }

     private void openMainMenu() {
        // The cast below assumes the host activity is a MainActivity.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).hideBottomNavigation();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layouts.fragment_main_courses, container, false);
        if (AppUtils.isPaidCourse(getActivity(), AppUtils.getSavedLanguageId(getActivity()))) {
            view.setLayoutDirection (View.LAYOUT_DIRECTION_RTL);
        } else {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Started before super and stopped at the end of this method, so the trace covers all the
        // setup steps.
        Trace traceScope = PerformanceTracer.startTrace("MainCoursesFragment");

        super.onViewCreated(view, savedInstanceState);

        AppPreferences.incrementTutorialCount(getContext(), PrefKeys.COURSES_SCREEN, -1);

        // set Saved language
        CourseRepository subscribedRepo = new CourseRepository(getActivity());
        // Baseline that onDestroyView compares against to decide whether the course changed.
        savedLanguage = subscribedRepo.getLastCourseIdOrDefault();
        // remember the current screen value
        lastWidthDp = AppUtils.getScreenOrientation(getActivity());
        recyclerView = view.findViewById(ViewIds.courses_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CourseListAdapter(getActivity(), AppPreferences.getSettings(getActivity()));
        adapter.setListener(new CourseListAdapter.CourseSelectionListener() {
            @Override
            public void onPositionSelected(final int position) {
                // The scroll runs 303 ms after the selection on the main thread. It is skipped if
                // the list is gone by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getRecyclerView() == null) {
                            return;
                        }

                        // Negative positions mean no target, so no scroll happens.
                        if (position > -1) {
                            getRecyclerView().smoothScrollToPosition(position);
                        }
                    }
                }, 303);

            }

            @Override
            public void onItemRemoved() {
                // A removed item reloads the whole list and updates the hint and the banner.
                refreshAdapter();
            }
        });
        recyclerView.setAdapter(adapter);

        bannerLayout = view.findViewById(ViewIds.add_course_layout);
        titleView = view.findViewById(ViewIds.add_course_title);

        new AlphaTouchListener(bannerLayout, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                openAllCoursesList();
                return false;
            }
        });

        RelativeLayout clBackBtn = view.findViewById(ViewIds.back_button);
        clBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    AppUtils.replaceFragmentAnimated(getActivity(), getActivity().getSupportFragmentManager().findFragmentByTag("courses_main_fragment"));
                }
            }
        });

        RelativeLayout clMoveToNext = view.findViewById(ViewIds.next_course_button);
        scrollHintView = view.findViewById(ViewIds.next_course_icon);

        // Show view only if there are at least two items inside
        if (!hasMultipleItems()) {
            scrollHintView.setVisibility(View.INVISIBLE);
        }

        // Hide the banner when the course list is empty or the access check passes
        if (isCoursesEmpty() || (AppUtils.isBooleanResourceTrue(getActivity()) && new CourseAccessChecker().hasAccess(getActivity()))) {
            // The banner is removed from layout when getUnownedLanguages returns nothing, or when
            // the boolean resource is true and the access check passes.
            bannerLayout.setVisibility(View.GONE);
        }

        clMoveToNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smoothScrollToNext();
            }
        });
        
        // Stop the Trace
        traceScope.stop(); 
    }


    public final boolean isCoursesEmpty() {
        // A new list is fetched on every call, so the result reflects the current state.
        return AppUtils.getUnownedLanguages(getActivity()).size() == 0;
    }

    public final boolean hasMultipleItems() {
        CourseRepository repositoryManager = new CourseRepository(getActivity());
        // A new repository is built on each call. The result is true only for two or more courses.
        return repositoryManager.countCourses() > 1;
    }

    /**
     * Reloads and rebinds the list, jumps to the top, then sets the hint and the banner from the
     * fresh state.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.reloadData();
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
        }

        // View visibility will depend on the number of items in the list and if the list is expanded
        if (hasMultipleItems()) {
            scrollHintView.setVisibility(View.VISIBLE);

            if (adapter.isExpanded()) {
                // A dimmed hint (0.3) marks an expanded list, and full opacity marks a collapsed
                // one, matching smoothScrollToNext.
                scrollHintView.setAlpha((float)0.3);
            } else {
                scrollHintView.setAlpha((float)1);
            }
        } else {
            scrollHintView.setVisibility(View.INVISIBLE);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerLayout.getLayoutParams();
        if (isCoursesEmpty() || (AppUtils.isBooleanResourceTrue(getActivity()) && new CourseAccessChecker().hasAccess(getActivity()))) {
            // Here the banner is collapsed to zero height instead of GONE, so the else branch can
            // bring it back with WRAP_CONTENT and VISIBLE.
            params.height = 0;
            bannerLayout.setLayoutParams(params);
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            bannerLayout.setVisibility(View.VISIBLE);
        }
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    private RecyclerView getRecyclerView() {
        return recyclerView;
    }

    private CourseListAdapter getAdapter() {
        return adapter;
    }

    public void openAllCoursesList() {
        if (getActivity() != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(AnimRes.fragment_enter, AnimRes.fragment_exit);
            transaction.add(ViewIds.main_container, new CoursesAllListFragment(), "courses_all_list_fragment").commit();
        }
    }

    /**
     * Toggles the list. When collapsed, it dims the hint, scrolls item 1 to the top and expands
     * once scrolling stops. When expanded, it restores the hint and collapses.
     */
    public void smoothScrollToNext() {
        if (adapter == null) {
            return;
        }

        if (!adapter.isExpanded()) {

            if (getActivity() != null) {
                scrollHintView.setAlpha((float)0.3);
                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {

                    @Override public int getVerticalSnapPreference() {
                        // SNAP_TO_START puts the target item at the top edge rather than just
                        // bringing it into view.
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };
                smoothScroller.setTargetPosition(1);

                if (layoutManager != null) {

                    int firstVisible = layoutManager.findFirstVisibleItemPosition();
                    int lastVisible = layoutManager.findLastVisibleItemPosition();

                    // If item 1 is the only visible row, no scroll would happen and no idle state
                    // would follow, so the list expands at once.
                    if (firstVisible == 1 && lastVisible == 1) {
                        adapter.expandAll();
                    } else {
                        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);

                                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                    // All scroll listeners are removed on the first idle state, so
                                    // expandAll runs once per tap.
                                    getRecyclerView().clearOnScrollListeners();
                                    getAdapter().expandAll();
                                }
                            }
                        });

                        layoutManager.startSmoothScroll(smoothScroller);
                    }
                }
            }
        } else {
            scrollHintView.setAlpha((float)1);
            adapter.collapseAll();
        }
    }

    /**
     * Re-reads the current course and sets languageChanged, so the next onDestroyView runs the
     * switch.
     */
    public void saveLanguage() {
        CourseRepository repositoryManager = new CourseRepository(getActivity());
        savedLanguage = repositoryManager.getLastCourseIdOrDefault();
        languageChanged = true;
    }


    @Override
    public void onDestroyView() {
        if (getContext() != null) {
            CourseRepository repositoryManager = new CourseRepository(getContext());
            int syncLanguage = repositoryManager.getLastCourseIdOrDefault();

            // For example saved 3 and current 5: "Words_3" and "Phrases_3" are closed and billing
            // switches to 5.
            if (languageChanged || savedLanguage != syncLanguage) {
                DatabaseProvider3.getInstance(getContext()).closeDatabase(getContext(), "Words_" + savedLanguage);
                PhrasesDatabase.getInstance(getContext()).closeDatabase(getContext(), "Phrases_" + savedLanguage);
                BillingManager.getInstance(getContext()).switchCourse(syncLanguage);
                new InAppNotifications().createCourseNotifications(getContext(), syncLanguage);

                AppUtils.resetPreferences(getContext());

                // These six events are posted after preferences are reset, in this fixed order, so
                // subscribers read the reset values.
                EventBus.getDefault().post(new DashboardEvent(9));
                EventBus.getDefault().post(new FragmentEvent(1));
                EventBus.getDefault().post(new ActionEvent(16));
                EventBus.getDefault().post(new ActionEvent(17));
                EventBus.getDefault().post(new PageChangedEvent(1));
                EventBus.getDefault().post(new DashboardEvent(32));

                AppUtils.saveCourseCounts(getContext());
            }

            // The instanceof check keeps the casts below from failing for any other host.
            if (getContext() instanceof MainActivity) {
                ((MainActivity)getContext()).restoreSelectedTab(); 
                ((MainActivity)getContext()).showBottomNavigation();
            }
        }

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guarded because EventBus throws if the subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshEvent event) {

        if (event == null) {
            return;
        }

        // Only type 2 triggers a reload; other types are ignored.
        if (event.getType() == 2) {
            refreshAdapter();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker tracker = new AnalyticsTracker();
        tracker.logScreen(getActivity(), "courses");

        // Hides the bottom navigation 303 ms after each resume, on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                openMainMenu();
            }
        }, 303);


    }

}
