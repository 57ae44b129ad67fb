package app.screens;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.courses.CourseAdapter;
import app.integrity.AnalyticsTracker;
import app.resources.Layouts;
import app.resources.ViewIds;

import com.norvotix.utils.AppUtils;

/**
 * Screen listing the languages returned by AppUtils.getUnownedLanguages, laid out right to left
 * when the saved language is a paid course.
 */
public class CoursesAllListFragment extends Fragment  {

    public RecyclerView recyclerView;
    public CourseAdapter adapter;
    public Integer lastWidthDp;

    // Called when the configuration of the device changes, such as orientation (portrait/landscape)
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        // Check if the current value is different from the previously saved one (lastWidthDp)
        Integer currentOrientation = AppUtils.getScreenOrientation(getActivity());
        // lastWidthDp is set in onViewCreated; a configuration change arriving before the view
        // exists would throw a NullPointerException here.
        if (!lastWidthDp.equals(currentOrientation)) {
            // Update the saved value
            lastWidthDp = currentOrientation;
            // Reset the adapter in the RecyclerView to trigger re-layout
            // Check that recyclerView and adapter are not null before proceeding
            if (recyclerView != null && adapter != null) {
                // Save the position of the last visible item (if the layout manager is LinearLayoutManager)
                int lastVisibleItemPosition = 0;
                // Get the LayoutManager from the RecyclerView
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition(); // Get the position of the last visible item
                }
                // Reset the adapter in the RecyclerView, triggering re-layout
                recyclerView.setAdapter(adapter);
                // If a valid position was saved, scroll the RecyclerView to the last visible item position
                if (lastVisibleItemPosition > 0) {
                    // Scroll to the saved position
                    recyclerView.scrollToPosition(lastVisibleItemPosition);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layouts.fragment_courses_all_list, container, false);
        // Only the RTL case is set here; otherwise the view keeps the layout direction it
        // inherits.
        if (AppUtils.isPaidCourse(getActivity(), AppUtils.getSavedLanguageId(getActivity()))) {
            view.setLayoutDirection (View.LAYOUT_DIRECTION_RTL);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize lastWidthDp with the current value from AppUtils
        lastWidthDp = AppUtils.getScreenOrientation(getActivity());
        recyclerView = view.findViewById(ViewIds.all_courses_list);
        // Fixed size lets RecyclerView skip re-measuring itself when adapter contents change.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new CourseAdapter(getActivity(), AppUtils.getUnownedLanguages(getActivity()));
        recyclerView.setAdapter(adapter);

        RelativeLayout clBackBtn = view.findViewById(ViewIds.back_button);
        clBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // Looks up this screen by the tag it was added under in
                    // MainCoursesFragment.openAllCoursesList, so the tag strings must stay in
                    // step.
                    AppUtils.replaceFragmentAnimated(getActivity(), getActivity().getSupportFragmentManager().findFragmentByTag("courses_all_list_fragment"));
                }
            }
        });

        AnalyticsTracker tracker = new AnalyticsTracker();
        tracker.logScreen(getActivity(), "courses_add");
    }

}
