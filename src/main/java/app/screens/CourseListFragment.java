/*
 * Shows the level pages of one course and keeps them in step with the tabs, a help overlay and the
 * hosting activity. newInstance packs the four values into arguments. onViewCreated reads them
 * back with defaults, may ask BillingManager to query purchases, builds the adapter and tab
 * mediator, and wires up the close and help controls. typeAt turns a pager position into a level
 * type for the tab labels. The close control and the back key both go through close(), and
 * onDestroyView releases the mediator and adapter.
 */
package app.screens;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.norvotix.R;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;

import app.courses.LevelPagerAdapter;
import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;

/**
 * Choose levels: one LevelsFragment page per level type the course has (2 words, 3 phrases,
 * through LevelPagerAdapter), a help page (ChooseLevelsFragment) and a close control. It is added
 * above the dashboard (or the onboarding screens) under the tag "courses_all_list_fragment".
 *
 * Arguments: courseID (the course language), lessonID (the level type to open on: 2 or 3),
 * freeTab (opened from the tabs, which hid the bottom bar: closing brings it back) and
 * loadPurchase (purchases are queried again first, so the unlocked levels are up to date).
 */
public class CourseListFragment extends Fragment {

    public int courseId;
    public int lessonId = 2;
    public boolean freeTab;
    public boolean loadPurchase;

    public ViewPager2 pager;
    public LevelPagerAdapter adapter;
    public TabLayoutMediator mediator;

    /**
     * The boxed Integer parameters are unboxed by putInt, so passing a null courseID or lessonID
     * throws NullPointerException.
     */
    public static CourseListFragment newInstance(Integer courseID, Integer lessonID, boolean freeTab, boolean loadPurchase) {
        CourseListFragment fragment = new CourseListFragment();
        Bundle args = new Bundle();
        args.putInt("course_list_course_id", courseID);
        args.putInt("course_list_lesson_id", lessonID);
        args.putBoolean("course_list_free_tab", freeTab);
        args.putBoolean("course_list_load_purchase", loadPurchase);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the fragment is detached, setup stops here. pager and adapter stay null, so typeAt
        // reports 2.
        if (getActivity() == null) return;

        Bundle args = getArguments();
        // A missing bundle or key falls back to AppUtils.getLanguageId for the course, to 2 for
        // the lesson and to false for both flags.
        courseId = args != null ? args.getInt("course_list_course_id", AppUtils.getLanguageId(getActivity())) : AppUtils.getLanguageId(getActivity());
        lessonId = args != null ? args.getInt("course_list_lesson_id", 2) : 2;
        freeTab = args != null && args.getBoolean("course_list_free_tab", false);
        loadPurchase = args != null && args.getBoolean("course_list_load_purchase", false);

        if (loadPurchase) {
            BillingManager.getInstance(getActivity()).queryPurchases(2);
        }

        pager = view.findViewById(R.id.course_levels_pager);
        TabLayout tabs = view.findViewById(R.id.course_levels_tabs);

        adapter = new LevelPagerAdapter(getActivity(), getChildFragmentManager(), courseId, getLifecycle());
        pager.setAdapter(adapter);

        if (tabs != null) {
            // The tab strip is shown only when the adapter has more than one page.
            tabs.setVisibility(adapter.getItemCount() > 1 ? View.VISIBLE : View.GONE);
            // Each tab label comes from typeAt: type 3 is labelled phrases and any other type
            // words.
            mediator = new TabLayoutMediator(tabs, pager, (tab, position) ->
                    tab.setText(getString(typeAt(position) == 3 ? R.string.label_phrases : R.string.label_words)));
            mediator.attach();
        }

        // The page of the requested level type, when the course has both.
        if (adapter.getItemCount() > 1 && lessonId == 3) {
            // Passing false jumps to the page without scrolling. A lessonId other than 3 keeps
            // page 0, and a one-page course always stays on its only page.
            pager.setCurrentItem(1, false);
        }

        View close = view.findViewById(R.id.course_levels_close);
        if (close != null) {
            new AlphaTouchListener(close, true).setTouchFilter(v -> {
                close();
                return false;
            });
        }

        View help = view.findViewById(R.id.course_levels_help);
        if (help != null) {
            new AlphaTouchListener(help, true).setTouchFilter(v -> {
                showHelp();
                return false;
            });
        }

        new AnalyticsTracker().logScreen(getActivity(), "courses_levels");
    }

    /** Level type of a pager position, as LevelPagerAdapter lays them out. */
    public final int typeAt(int position) {
        if (adapter == null) return 2;
        // With one page, the adapter says which type that page is. With two pages, the order is
        // fixed: position 0 gives 2 and position 1 gives 3. Any other position also gives 2.
        if (adapter.pageCount == 1) return adapter.firstPageType;
        return position == 1 ? 3 : 2;
    }

    public void showHelp() {
        if (getActivity() == null) return;
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
        // The help screen is added to this fragment's own container (getId()) on top of the
        // levels, not in their place. commitAllowingStateLoss lets the add go through even after
        // state has been saved, and in that case it is simply not restored later.
        ft.add(getId(), new ChooseLevelsFragment(), "choose_levels_help_fragment").commitAllowingStateLoss();
    }

    /**
     * Closes the screen. On the dashboard the flag button works again, the bar comes back when the
     * tabs hid it, the courses screen below re-reads its list and the course map reloads.
     */
    public void close() {
        if (getActivity() == null) return;
        // Hosts other than MainActivity only get the removal, with no flag, bar or list refresh.
        MainActivity main = getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
        AppUtils.removeFragment(getActivity(), this);
        if (main != null) {
            main.initFlagButton();
            if (freeTab) {
                main.showBottomNavigation();
            }
            main.refreshCourseList();
            main.refreshDashboard();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            // The root view must be focusable in touch mode and hold focus, or its key listener
            // never receives the back key.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener((v, keyCode, event) -> {
                // Only the key-up event closes, so one press closes once. The key-down event and
                // other keys return false and pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    close();
                    return true;
                }
                return false;
            });
        }
    }

    @Override
    public void onDestroyView() {
        // The mediator is detached first so the tabs stop following the pager before its adapter
        // is released. After this runs, typeAt returns 2.
        if (mediator != null) {
            mediator.detach();
            mediator = null;
        }
        if (adapter != null) {
            adapter.releaseFragments();
        }
        pager = null;
        adapter = null;
        super.onDestroyView();
    }
}
