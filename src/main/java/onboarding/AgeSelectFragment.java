/*
 * Runs the onboarding step where the user picks a birth year on a wheel and the age is derived
 * from it. setupPicker fills the wheel with the last 101 years and scrolls to the current year.
 * Each wheel change goes through onAgeSelected, which sets selectedAge and valid and then calls
 * buildStep to republish the step. On resume, a stored age is mapped back to a wheel position. The
 * step's action calls saveAge, which persists the age, uploads a flag derived from it and
 * navigates on.
 */
package onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.aigestudio.wheelpicker.WheelPicker;

import com.norvotix.R;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import settings.AppSettings;

import app.sync.UserDataSync;

import java.time.Year;
import java.util.ArrayList;

import base.BaseFragment;
import base.OnboardingStep;

public class AgeSelectFragment extends BaseFragment {

    /**
     * Created in setupPicker from onViewCreated, so restoreSelection in onResume can rely on it
     * holding its 101-year data.
     */
    public WheelPicker agePicker;

    public int currentYear;
    /**
     * Holds currentYear minus the chosen year, so the current year gives 0 and the oldest entry
     * gives 100.
     */
    public int selectedAge;

    /**
     * Enables the Next action in buildStep and gates saveAge; it is set only when the chosen year
     * is before the current year.
     */
    public boolean valid = false;

    // Returns the parent view for this fragment.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_age_selection, container, false);
    }

    // Initializes the fragment after its view is created.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setupPicker(view);
    }

    // Handles UI updates when this fragment becomes visible.
    @Override
    public void onResume() {
        restoreSelection();
        super.onResume();
    }

    // Restores the previously saved selection.
    private void restoreSelection() {
        int age = AppPreferences.getUserAge(getActivity());
        if (age > 0) {
            // Position k holds year currentYear-100+k, so age a is at 100-a, which is size-1-age.
            // For example, age 30 on the 101-item list gives index 70.
            int index = agePicker.getData().size() - 1 - age;
            // The position change is posted to run after the current UI message, like scrollToEnd,
            // rather than being applied directly.
            agePicker.post(() -> agePicker.setSelectedItemPosition(index));
            selectedAge = age;
            valid = true;
            buildStep();
        }
    }

    // Builds the UI content for this step.
    @Override
    public void buildStep() {
        if (getActivity() == null) {
            return;
        }

        // A setting value of 1 selects a 280 header height; any other value selects 132.
        int imageHeight = AppUtils.getSettingValue(getActivity()) == 1 ? 280 : 132;

        OnboardingStep step = new OnboardingStep("onb_age_select", R.drawable.onboarding_header_image, imageHeight, null, getActivity().getString(R.string.onboarding_step2_msg));
        step.setNextEnabled(valid);

        step.setActionListener(new ActionListener() {
            @Override
            public void onAction(View view) {
                if (valid) {
                    saveAge();
                }
            }
        });

        if (navigationListener != null) {
            navigationListener.showStep(step);
        }
    }

    // Saves the selected age group.
    public final void saveAge() {
        if (getActivity() == null) return;

        AppPreferences.setUserAge(getActivity(), selectedAge);
        AppSettings settings = AppPreferences.getSettings(getActivity());
        // Ages of 13 or less set the age-group flag to 1, and anything older sets it to 0. For
        // example, age 13 gives 1 and age 14 gives 0.
        settings.setAgeGroupFlag(getActivity(), selectedAge <= 13 ? 1 : 0);

        new UserDataSync().uploadAgeSetting(getActivity(), "ch", settings.getValue());
        // The next step depends on the same setting that sizes the header: 9 when it is 1,
        // otherwise 5.
        navigationListener.navigateTo(AppUtils.getSettingValue(getActivity()) == 1 ? 9 : 5);
    }

    // Configures the age picker.
    private void setupPicker(View view) {

        if (getActivity() == null) {
            return;
        }

        currentYear = Year.now().getValue();

        agePicker = view.findViewById(R.id.age_picker);
        agePicker.setVisibleItemCount(5);

        agePicker.setCurtain(true);
        agePicker.setCurtainColor(ContextCompat.getColor(getActivity(), R.color.age_picker_curtain));
        agePicker.setAtmospheric(true);

        agePicker.setItemTextColor(ContextCompat.getColor(getActivity(), R.color.age_picker_text));
        agePicker.setItemTextSize(getResources().getDimensionPixelSize(AppUtils.hasHingeAngleSensor(getActivity()) ? R.dimen.age_picker_text_size_alt : R.dimen.age_picker_text_size));

        ArrayList<Integer> years = new ArrayList<>();

        // Builds years from currentYear-100 to currentYear inclusive, 101 entries in ascending
        // order, so the newest year is last.
        for (int year = currentYear - 100; year <= currentYear; year++) {
            years.add(year);
        }
        agePicker.setData(years);

        agePicker.setSelected(true);
        agePicker.setCurved(true);
        // Starts on the current year, which gives age 0 and leaves valid false until the user
        // scrolls to an earlier year.
        agePicker.post(() -> scrollToEnd(years));
        agePicker.setOnItemSelectedListener((picker, data, position) -> onAgeSelected(picker, data, position));
    }

    // Scrolls picker to the end position.
    public final void scrollToEnd(ArrayList list) {
        int position = list.size() - 1;
        agePicker.setSelectedItemPosition(position);
    }

    // Called when a picker item is selected.
    public final void onAgeSelected(WheelPicker picker, Object data, int position) {
        int selectedYear = (int) data;
        // Picking the current year clears valid and disables Next, because that year gives an age
        // of 0.
        valid = selectedYear < currentYear;
        selectedAge = currentYear - selectedYear;
        buildStep();
    }
}
