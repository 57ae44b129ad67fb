/*
 * Runs the native-language onboarding step, a scrolling list backed by HorizontalAdapter. The
 * adapter reports when scrolling starts and stops. A start republishes the step, and a stop
 * schedules a smooth scroll that aligns the list around the adapter's current position. onStart
 * jumps the list to that position, and onResume records which onboarding step was last visited.
 */
package onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.R;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import adapters.HorizontalAdapter;

import base.BaseFragment;
import base.OnboardingStep;

public class NativeLanguageFragment extends BaseFragment {

    public HorizontalAdapter adapter;
    public RecyclerView recycler;

    // Returns the parent view for this fragment.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_language_selection, container, false);
    }

    // Initializes the fragment after its view is created.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recycler = view.findViewById(R.id.horizontal_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(layoutManager);

        HorizontalAdapter.ScrollListener scrollListener = new HorizontalAdapter.ScrollListener() {
            @Override
            public void onScrollStarted() {
                buildStep();
            }

            @Override
            public void onScrollStopped() {
                // Alignment waits 100 ms after scrolling stops, so the layout manager's visible
                // positions are read once the list has come to rest.
                recycler.postDelayed(() -> alignToCenter(layoutManager), 100);
            }

            private void alignToCenter(LinearLayoutManager layoutManager) {
                // The offset is half the gap between the last fully visible item and the last
                // partly visible one, rounded. For example, positions 4 and 5 give 0.5, which
                // rounds to 1, so the list scrolls to the current position plus 1.
                int offset = Math.round(Math.abs(layoutManager.findLastCompletelyVisibleItemPosition() - layoutManager.findLastVisibleItemPosition()) / 2f);
                recycler.smoothScrollToPosition(adapter.getCurrentPosition() + offset);
            }
        };
        // The adapter is told whether a native language is still unset.
        adapter = new HorizontalAdapter(getActivity(), scrollListener, AppPreferences.isNativeLanguageUnset(getActivity()));
        recycler.setAdapter(adapter);
    }

    // Builds the UI content for this step.
    @Override
    public void buildStep() {
        int imageHeight = AppUtils.getSettingValue(getActivity()) == 1 ? 35 : 66;

        OnboardingStep step = new OnboardingStep("onb_select_native", R.drawable.onboarding_header_image, imageHeight, getString(R.string.native_to_onboarding_title), getString(R.string.onboarding_step2_msg));
        // The alignment is -1 when the saved language is a paid course, otherwise +1.
        int alignment = AppUtils.isPaidCourse(getActivity(), AppUtils.getSavedLanguageId(getActivity())) ? 0 - 1 : 0 + 1;
        step.setAlignment(alignment);

        if (navigationListener != null) navigationListener.showStep(step);
    }

    // Handles UI updates when this fragment becomes visible.
    @Override
    public void onResume() {
        super.onResume();
        // Records step 1 when the setting is 1, otherwise 2.
        AppPreferences.setLastVisitedOnboarding(getActivity(), AppUtils.getSettingValue(getActivity()) == 1 ? 1 : 2);
    }

    // Called when the fragment becomes visible to the user.
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the fragment restores the list to the adapter's
        // current position.
        recycler.scrollToPosition(adapter.getCurrentPosition());
    }
}
