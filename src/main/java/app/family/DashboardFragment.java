/*
 * Hosts a two-tab ViewPager2 whose pages come from LessonPagerAdapter, and shapes the screen
 * according to the "openFrom" and "action" arguments. onViewCreated reads the arguments, then
 * sizes the pager with updateHeight() and builds the adapter, page callback and tabs in
 * setupPager(); both depend on the PagerController created just before them. With openFrom 2 a
 * back control and the hardware back key leave through AppUtils.replaceFragmentWithTransition.
 * With openFrom 1 the content is padded above the bottom navigation and the bottom tab strip is
 * animated in. onDestroyView drops every view-bound reference and posts PageChangedEvent(1).
 */
package app.family;

import org.greenrobot.eventbus.EventBus;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;
import animation.AnimationBuilder;
import animation.AnimationCurve;
import animation.AnimationOptions;
import events.PageChangedEvent;
import family.LessonPagerAdapter;
import pager.PagerController;
import pager.TabLayoutSetup;
import app.hand.PrefKeys;
import com.norvotix.R;

public class DashboardFragment extends Fragment {

    /**
     * Set in onViewCreated and cleared in onDestroyView, so every reader null-checks it or runs
     * only while the view exists.
     */
    private View rootView;

    private LessonPagerAdapter pagerAdapter;

    private PagerController pagerHelper;

    /**
     * Index of the selected page. It is seeded from the arguments, kept current by the page
     * callback and handed to TabLayoutSetup as the starting tab.
     */
    private int currentPosition = 0;

    /**
     * 2 shows the back control and consumes the back key; 1 adds bottom-navigation padding and
     * animates the bottom tabs.
     */
    private int openFrom = 1;
    /**
     * Overwritten from the arguments; -1 means the saved "currentPosition" argument is used
     * instead of choosing a tab.
     */
    private int action = 1;

    public DashboardFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onDestroyView() {
        // Everything cleared below belongs to the destroyed view, and setupPager rebuilds it on
        // the next onViewCreated.
        super.onDestroyView();

        rootView = null;
        pagerHelper = null;

        if (pagerAdapter != null) {
            // The adapter releases its page fragments before this fragment lets go of it.
            pagerAdapter.clearFragments();
        }

        pagerAdapter = null;

        EventBus.getDefault().post(new PageChangedEvent(1));
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The adapter refreshes its second page before the pager size is reset below.
        if (pagerAdapter != null) pagerAdapter.notifySecondFragment();

        if (rootView != null) {
            ViewPager2 viewPager = rootView.findViewById(R.id.fragment_dashboard_hand_viewpager);
            if (viewPager == null) return;

            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();

            if (layoutParams != null) {
                // Both sizes return to MATCH_PARENT, which replaces the fixed pixel height that
                // updateHeight() set.
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

                viewPager.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Gives the pager a fixed height of screen height minus the bottom navigation height; for
     * example 2000 px minus 168 px gives 1832 px. The context is cast to MainActivity, so the host
     * must be one. pagerHelper must already exist.
     */
    private void updateHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();

        if (getContext() != null) {
            ((MainActivity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int screenHeight = displayMetrics.heightPixels - getContext().getResources().getDimensionPixelSize(R.dimen.bottom_navigation_height);

            ViewGroup.LayoutParams layoutParams = pagerHelper.getPager().getLayoutParams();
            layoutParams.height = screenHeight;
            pagerHelper.getPager().setLayoutParams(layoutParams);
        }
    }

    /**
     * Does nothing without an activity; otherwise it attaches the adapter, listens for page
     * changes and builds the tabs. The adapter is tied to the view lifecycle, so it is rebuilt on
     * each view creation.
     */
    private void setupPager() {
        if (getActivity() != null) {
            pagerAdapter = new LessonPagerAdapter(getChildFragmentManager(), openFrom, getViewLifecycleOwner().getLifecycle(), action);
            pagerHelper.getPager().setAdapter(pagerAdapter);

            pagerHelper.registerPageCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);

                    // Records the selection so a later tab setup starts on the same page, then
                    // tells the adapter which page became visible.
                    currentPosition = position;
                    pagerAdapter.notifyFragmentVisible(position);
                }
            });

            // The tab labels come from resources, and the third label is empty.
            new TabLayoutSetup(getContext(), rootView, pagerHelper, 1, currentPosition, 2,
                    getResources().getString(R.string.store_first_tab),
                    getResources().getString(R.string.store_second_tab), "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker tracker = new AnalyticsTracker();
        tracker.trackScreen(getActivity(), "dashboard_store");

        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key release is handled, so one press of back acts once.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Back is consumed only when opened with openFrom 2; in every other
                            // case false leaves back to the default handling.
                            if (openFrom == 2) {
                                AppUtils.replaceFragmentWithTransition(getActivity(), DashboardFragment.this);
                                return true;
                            }
                        }
                    }

                    return false;
                }
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;

        View customAction = rootView.findViewById(R.id.viewCheckBoxBack);
        View nestedGroup = view.findViewById(R.id.nestedGroup);
        ViewPager2 viewPager = rootView.findViewById(R.id.fragment_dashboard_hand_viewpager);

        // Created before updateHeight() and setupPager(), which both read the pager through it.
        pagerHelper = new PagerController(viewPager);

        AppPreferences.incrementTutorialCount(getContext(), PrefKeys.STORE_DASHBOARD, -1);

        if (getArguments() != null) {
            openFrom = getArguments().getInt("openFrom", 1);
            action = getArguments().getInt("action", 1);

            // Any action other than -1 picks the tab itself: action 2 opens page 1, and any other
            // value (for example 1) opens page 0.
            if (action != -1) {
                if (action == 2) {
                    currentPosition = 1;
                } else {
                    currentPosition = 0;
                }

                // The action is consumed once, so it is not replayed on recreation
                getArguments().remove("action");
            } else {
                // With action -1, the position stored in the arguments is restored, or page 0 if
                // none is stored.
                currentPosition = getArguments().getInt("currentPosition", 0);
            }
        }

        customAction.setVisibility(openFrom == 2 ? View.VISIBLE : View.GONE);
        // The 5 dp top padding always applies. The bottom padding equals the navigation height
        // only for openFrom 1, so the content clears the bar.
        nestedGroup.setPadding(0, AppUtils.dpToPixels(5.0F), 0, openFrom == 1 ? getResources().getDimensionPixelSize(R.dimen.bottom_navigation_height) : 0);
        viewPager.setPadding(0, 0, 0, openFrom == 1 ? getResources().getDimensionPixelSize(R.dimen.bottom_navigation_height) : 0);

        if (openFrom == 1) {
            View bottomTabLayout = rootView.findViewById(R.id.bottomTabLayout);

            new AnimationBuilder.AnimationTargetBuilder(bottomTabLayout)
                    .setOptions(new AnimationOptions().setDuration(360L).setCurve(AnimationCurve.IN)).build().start();
        }

        // Tapping the back control leaves the same way as the back key.
        new AlphaTouchListener(customAction, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(@NonNull View v) {
                AppUtils.replaceFragmentWithTransition(getActivity(), DashboardFragment.this);

                return false;
            }
        });

        // Height is fixed before the adapter and tabs are attached.
        updateHeight();

        setupPager();
    }
}
