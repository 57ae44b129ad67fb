/*
 * Hosts a tab pager of tool pages and sends the Back key to any open favorites screen.
 * onViewCreated reads the extra-tab setting and the "action" argument, builds the page id list and
 * attaches the pager adapter. onResume rebuilds the tab mediator, but only while the host
 * activity's current tab is the tools menu, and installs the Back listener. setupPager and
 * setupTabMediator both need pagerController and pageIds from onViewCreated. onDestroy detaches
 * the mediator, releases the adapter and drops these references.
 */
package dashboard;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.norvotix.R;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppPreferences;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.perf.metrics.Trace;

import app.favorite.ui.FavoriteFragment;
import app.favorite.ui.GroupFragment;

import app.integrity.AnalyticsTracker;

import app.lessons.adapters.LessonPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pager.PagerController;
import tabs.TabMediator;

import animation.AnimationBuilder;
import animation.AnimationCurve;
import animation.AnimationOptions;

import tracing.PerformanceTracer;

public class DashboardToolsFragment extends Fragment {

    /**
     * This is the activity-level manager, not the child manager, and the Back listener searches
     * its fragments for favorites screens. It is set in onViewCreated only when a context is
     * present.
     */
    public FragmentManager fragmentManager;
    /**
     * Read from the "action" argument and left at 0 when there are no arguments. A value of 14
     * makes the pager open on position 2 instead of 0.
     */
    public int action;
    /**
     * True when the "dm" setting is 1. It removes page id 2, so the pager holds two page ids
     * instead of three.
     */
    public boolean showExtraTab = false;
    public LessonPagerAdapter pagerAdapter;
    public PagerController pagerController;
    public AppBarLayout appBar;
    public TabMediator tabMediator;
    /**
     * The adapter and the tab mediator share these page ids. populateTabIds refills the list
     * before each of them is built, so both get the same list.
     */
    public final ArrayList<Integer> pageIds = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup group, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_dashboard_tools, group, false);
    }

    /**
     * Kept in a field so onDestroy can drop it together with the other references.
     */
    public View.OnKeyListener keyListener;

    @Override
    public void onDestroy() {
        super.onDestroy();
        keyListener = null;
        fragmentManager = null;
        // The null checks cover a destroy where onViewCreated never built the mediator or adapter.
        // Detaching and releasing happen before the references are cleared.
        if (tabMediator != null) {
            tabMediator.detach();
        }
        tabMediator = null;
        if (pagerAdapter != null) {
            pagerAdapter.release();
        }
        pagerAdapter = null;
        pagerController = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        new AnalyticsTracker().logScreenView(getActivity(), "dashboard_tools");
        if (getContext() instanceof MainActivity) {
            // The mediator is rebuilt only when the tools menu is the activity's selected tab, so
            // resuming behind another tab leaves the tabs untouched.
            if(((MainActivity) getContext()).currentTab == R.id.dash_menu_tools) {
                setupTabMediator();
            }
        }
        if (getView() != null) {
            // The view must be focusable and focused to receive key events through
            // setOnKeyListener.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            // Back presses are forwarded to the topmost favorites fragment, if one is open
            keyListener = new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // After reversing, the list runs newest first, so the first tag with a
                            // favorites prefix belongs to the most recently added screen. Its
                            // numeric suffix becomes currentFragment: "fav_group_fragment_3" gives
                            // 3, an empty suffix gives 0, and a non-numeric suffix makes parseInt
                            // throw. A value of -1 means no favorites screen was found.
                            int currentFragment = -1;
                            List<Fragment> fragments = fragmentManager.getFragments();
                            if (!fragments.isEmpty()) {
                                Collections.reverse(fragments);
                                for (Fragment fragment : fragments) {
                                    if (fragment != null && fragment.getTag() != null && (fragment.getTag().contains("fav_fragment_") || fragment.getTag().contains("fav_group_fragment_"))) {
                                        String fragmentNumberString = "";
                                        if (fragment.getTag().contains("fav_fragment_")) {
                                            fragmentNumberString = fragment.getTag().replace("fav_fragment_", "");
                                        } else {
                                            fragmentNumberString = fragment.getTag().replace("fav_group_fragment_", "");
                                        }
                                        currentFragment = !fragmentNumberString.isEmpty() ? Integer.parseInt(fragmentNumberString) : 0;
                                        break;
                                    }
                                }
                                if (currentFragment != -1) {
                                    // The group fragment with that number comes first, and the
                                    // plain favorite fragment with the same number is asked only
                                    // when the group fragment is absent. Both cases consume the
                                    // key.
                                    Fragment groupFragment = fragmentManager.findFragmentByTag("fav_group_fragment_" + currentFragment);
                                    if (groupFragment instanceof GroupFragment) {
                                        ((GroupFragment) groupFragment).handleBackPressed();
                                        return true;
                                    }
                                    Fragment fragment = fragmentManager.findFragmentByTag("fav_fragment_" + currentFragment);
                                    if (fragment instanceof FavoriteFragment) {
                                        ((FavoriteFragment) fragment).handleBackPressed();
                                    }
                                    return true;
                                } else {
                                    // With no favorites screen open, returning false leaves Back
                                    // to default handling.
                                    return false;
                                }
                            } else {
                                // An empty fragment list also consumes the key.
                                return true;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            };

            if (getView() != null)
                getView().setOnKeyListener(keyListener);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Trace myTrace = PerformanceTracer.startTrace("ReviewFragment");
        super.onViewCreated(view, savedInstanceState);

        if (getContext() != null) {
            // The default of 0 keeps the extra tab off unless the setting is exactly 1.
            showExtraTab = AppPreferences.getSettingValue(getActivity(), 0, "dm") == 1;

            new AnimationBuilder.AnimationTargetBuilder(view.findViewById(R.id.tools_content))
                    .setOptions(new AnimationOptions().setDuration(360L).setCurve(AnimationCurve.IN))
                    .build().start();

            // The cast requires the host context to be a FragmentActivity.
            fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();

            ViewPager2 pager = view.findViewById(R.id.main_tab_pager);
            appBar = view.findViewById(R.id.main_appbar);
            pagerController = new PagerController(pager);

            if (getArguments() != null) {
                action = getArguments().getInt("action");
            }

            // The page ids must exist before setupPager builds the adapter from them.
            populateTabIds();
            setupPager();
        }

        myTrace.stop();
    }

    private void populateTabIds() {
        pageIds.clear();
        pageIds.add(0);
        pageIds.add(1);
        if (!showExtraTab) {
            pageIds.add(2);
        }
    }

    private void setupPager() {
        if (getActivity() == null) {
            return;
        }

        pagerAdapter = new LessonPagerAdapter(getChildFragmentManager(), pageIds, action, showExtraTab, getViewLifecycleOwner().getLifecycle());

        if (pagerController != null) {
            // The offscreen limit equals the page count, so every page stays created while the
            // user switches tabs.
            pagerController.getPager().setOffscreenPageLimit(pagerAdapter.getItemCount());
            pagerController.getPager().setAdapter(pagerAdapter);

            // Selection waits for a later message so the adapter is attached first, and the null
            // check covers onDestroy running in between. With action 14 the target is position 2,
            // which is selected only if the controller or the adapter reports at least three
            // pages.
            pagerController.getPager().post(new Runnable() {
                @Override
                public void run() {
                    if (pagerController == null || pagerController.getPager() == null) {
                        return;
                    }
                    int selectedPosition = (action == 14) ? 2 : 0;
                    if (pagerController.getPageCount() > selectedPosition || pagerAdapter.getItemCount() > selectedPosition) {
                        pagerController.selectPage(selectedPosition, true);
                    }
                }
            });
        }
    }

    private void setupTabMediator() {
        if (getActivity() == null) {
            return;
        }

        // Each attach rebuilds the mediator. Any previous mediator is detached first, so only one
        // is attached at a time.
        populateTabIds();

        if (tabMediator != null) {
            tabMediator.detach();
        }

        // The mediator starts from the pager's current item, so the tabs match the page already
        // shown. This needs pagerController from onViewCreated.
        tabMediator = new TabMediator(getActivity(), appBar, pagerController, pageIds, pagerController.getPager().getCurrentItem());
        tabMediator.attach();
    }
}
