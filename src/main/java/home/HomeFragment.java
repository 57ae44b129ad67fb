/*
 * Builds the home tab's pager and tabs for the current course and keeps them in step with it.
 * buildPages reads the course's type list into appIds, gives the pager a new adapter and
 * reattaches the tab mediator, then brings back the last shown type. onResume posts a rebuild when
 * the course id differs from builtForCourse. A page-change callback saves each selected type as
 * the last app, and a bus event reloads the matching course-map pages.
 */
package home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.norvotix.R;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import java.util.ArrayList;

import app.pager.AppPagerAdapter;
import events.FragmentEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The home tab: the course map of the selected course, one page per course type (1 alphabet when
 * the course has one, 2 words, 3 phrases), each an app.dashboard2.DashboardFragment made by
 * AppPagerAdapter. The page in front is remembered as the last app (AppPreferences.getLastApp),
 * which is also the app MainActivity's pending-topic events (ProgressEvent 103) go to.
 */
public class HomeFragment extends Fragment {

    public ViewPager2 pager;
    public TabLayout tabs;
    public AppPagerAdapter adapter;
    public TabLayoutMediator mediator;
    /**
     * Maps positions to types: position i in pager and tabs shows type appIds.get(i). The list is
     * final and refilled in place, so the mediator lambda and the page callback always read the
     * current contents.
     */
    public final ArrayList<Integer> appIds = new ArrayList<>();
    /** Course the pages were built for; a course switch rebuilds them (onResume). */
    public int builtForCourse = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = view.findViewById(R.id.home_pager);
        tabs = view.findViewById(R.id.home_tabs);
        buildPages();
        if (pager != null) {
            pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    // Positions outside appIds are ignored, so a callback arriving while the list
                    // is cleared or shorter cannot throw.
                    if (getContext() != null && position >= 0 && position < appIds.size()) {
                        AppPreferences.setLastApp(getContext(), appIds.get(position));
                    }
                }
            });
        }
    }

    /** The course types of the selected course, in tab order. */
    public final ArrayList<Integer> readAppIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        // The alphabet comes first only when the current language has one, giving [1, 2, 3] or [2,
        // 3]. A position therefore never equals a type id.
        if (AppUtils.hasAlphabet(getContext(), AppUtils.getLanguageId(getContext()))) {
            ids.add(1);
        }
        ids.add(2);
        ids.add(3);
        return ids;
    }

    public final void buildPages() {
        // Returns without updating builtForCourse, so the course still counts as not built.
        if (getContext() == null || getActivity() == null || pager == null) return;

        // Recorded first, so onResume compares the current course against the one these pages were
        // built for.
        builtForCourse = AppUtils.getLanguageId(getContext());
        appIds.clear();
        appIds.addAll(readAppIds());

        // Detaching removes the old mediator's pager, tab and adapter listeners before a new
        // adapter and mediator take over.
        if (mediator != null) {
            mediator.detach();
        }
        adapter = new AppPagerAdapter(getActivity(), appIds);
        pager.setAdapter(adapter);
        // Keeps one page on each side alive, so neighbouring course maps stay built while swiping.
        pager.setOffscreenPageLimit(1);

        if (tabs != null) {
            // Tab text is resolved from appIds per position. For example, position 0 reads the
            // alphabet label only when the course has one.
            mediator = new TabLayoutMediator(tabs, pager, (tab, position) -> tab.setText(getTabTitle(appIds.get(position))));
            mediator.attach();
        }

        // The last course type shown comes to the front again (words when it is not in this course).
        int position = appIds.indexOf(AppPreferences.getLastApp(getContext()));
        // indexOf(2) is always valid because readAppIds always adds 2. A saved last app of 1 in a
        // course without an alphabet gives -1 and lands on words.
        pager.setCurrentItem(position >= 0 ? position : appIds.indexOf(2), false);
    }

    public final String getTabTitle(int appId) {
        // Any id other than 1 or 3 falls through to the words label.
        switch (appId) {
            case 1:
                return getString(R.string.label_alphabet);
            case 3:
                return getString(R.string.label_phrases);
            default:
                return getString(R.string.label_words);
        }
    }

    /** The app id of the page in front. */
    public int getCurrentAppId() {
        // Without a pager or built list, the saved last app is returned as is, even if this course
        // lacks that type.
        if (pager == null || appIds.isEmpty()) return AppPreferences.getLastApp(getContext());
        int position = pager.getCurrentItem();
        // A position out of range falls back to the first type.
        return position >= 0 && position < appIds.size() ? appIds.get(position) : appIds.get(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // MainActivity calls this again when it shows the hidden home tab and after a course switch
        // (applyCourseChange): a course switched in the meantime gets its own pages, once the
        // fragment manager has finished dispatching the resume.
        if (getContext() != null && pager != null && builtForCourse != AppUtils.getLanguageId(getContext())) {
            // Posting defers the rebuild to a later turn of the pager's message loop.
            // builtForCourse changes only when buildPages runs, so two resumes before then post
            // two rebuilds.
            pager.post(this::buildPages);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard is needed because EventBus throws when an already registered subscriber
        // registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Registration covers only onStart to onStop, so events posted while the fragment is
        // stopped are not delivered here.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Type 4 (posted by a course-map page on resume, or after its course was downloaded): that
     * app's page reloads, redrawing the topics whose progress changed (the page's pending ids).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FragmentEvent event) {
        // Only type 4 is handled; other types and events arriving while detached are dropped.
        if (event == null || event.type != 4 || getActivity() == null) return;
        // Only fragments listed directly in the activity's fragment manager are checked. Every
        // DashboardFragment whose appId matches the event is reloaded.
        for (Fragment f : getActivity().getSupportFragmentManager().getFragments()) {
            if (f instanceof app.dashboard2.DashboardFragment && ((app.dashboard2.DashboardFragment) f).appId == event.appId) {
                ((app.dashboard2.DashboardFragment) f).loadDashboard();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Tear-down mirrors buildPages: the mediator is detached first, then the adapter is
        // removed from the pager. The references are dropped so the fragment does not hold the
        // destroyed views.
        if (mediator != null) {
            mediator.detach();
            mediator = null;
        }
        if (pager != null) {
            pager.setAdapter(null);
        }
        pager = null;
        tabs = null;
        adapter = null;
        super.onDestroyView();
    }
}
