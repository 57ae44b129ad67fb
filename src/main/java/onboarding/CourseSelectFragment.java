/*
 * Runs the course-selection onboarding step, which lists courses in a RecyclerView through
 * CourseAdapter and tracks whether one is selected. The adapter reports changes through
 * SelectionListener, which updates selected and calls buildStep so the step's Next state follows
 * the list. On its first build, the step seeds selected from the number of stored courses. Its
 * action commits the choice, resets preferences, queries purchases and navigates on.
 */
package onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;

import com.norvotix.R;

import adapters.CourseAdapter;

import base.BaseFragment;
import base.OnboardingStep;

import app.dashboard4.CourseRepository;

public class CourseSelectFragment extends BaseFragment {

    /**
     * selected drives the Next button; firstLaunch makes buildStep seed selected from the
     * repository only once.
     */
    public boolean selected = false, firstLaunch = true;
    public CourseAdapter courseAdapter;

    // Returns the parent view for this fragment.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_selection, container, false);
    }

    // Initializes the fragment after its view is created.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.course_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        courseAdapter = new CourseAdapter(getActivity(), new SelectionListener() {
            @Override
            public void onSelectionChanged(int id) {
                // Any positive value from the adapter counts as a selection; zero or a negative
                // value clears it.
                selected = id > 0;
                buildStep();
            }
        });
        recyclerView.setAdapter(courseAdapter);
        // When this resource check passes, the step starts with a selection and commits it
        // immediately.
        if (AppUtils.isBooleanResourceTrue(getActivity())) {
            selected = true;
            courseAdapter.commitSelection();
        }
    }

    // Builds the UI content for this step.
    @Override
    public void buildStep() {
        int imageHeight = AppUtils.getSettingValue(getActivity()) == 1 ? 70 : 33;
        OnboardingStep courseSelectionStep = new OnboardingStep("onb_select_course", R.drawable.onboarding_header_image, imageHeight, getString(R.string.learning_to_onboarding_title), getString(R.string.onboarding_step2_msg));

        // Only the first build reads the stored course count. Later builds keep the value set by
        // the adapter callback, so an existing course enables Next at first.
        if (firstLaunch) {
            firstLaunch = false;
            selected = new CourseRepository(getActivity()).countCourses() > 0;
        }

        courseSelectionStep.setNextEnabled(selected);
        courseSelectionStep.setActionListener(new ActionListener() {
            @Override
            public void onAction(View view) {
                if (selected) {
                    if (courseAdapter != null) courseAdapter.commitSelection();
                    if (getActivity() != null) {
                        // Preferences are reset before the purchase query, and both happen only
                        // while the fragment is attached.
                        AppUtils.resetPreferences(getActivity());
                        BillingManager.getInstance(getActivity().getApplicationContext()).queryPurchases(1);
                    }
                    // Navigates to 3 when the setting is 1, otherwise to 2.
                    navigationListener.navigateTo(AppUtils.getSettingValue(getActivity()) == 1 ? 3 : 2);
                }
            }
        });

        if (navigationListener != null) navigationListener.showStep(courseSelectionStep);
    }

    // Handles UI updates when this fragment becomes visible.
    @Override
    public void onResume() {
        super.onResume();
        // courseAdapter is created in onViewCreated, which runs before onResume.
        courseAdapter.refreshItems();
        // Records step 2 when the setting is 1, otherwise 1; NativeLanguageFragment records the
        // opposite pair.
        AppPreferences.setLastVisitedOnboarding(getActivity(), AppUtils.getSettingValue(getActivity()) == 1 ? 2 : 1);
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }
}
