/*
 * Lets the user pick a daily reminder time on a 24-hour TimePicker during onboarding and saves it.
 * onViewCreated creates the time array and loads the settings store, onResume fills the picker
 * from the stored time, and the picker listener keeps the array in step with the user's choice.
 * Both the step button and the page's own save button call saveReminder, which stores the time,
 * syncs it and advances.
 */
package onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvotix.R;

import base.BaseFragment;
import base.OnboardingStep;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import app.integrity.AlphaTouchListener;

import java.util.Calendar;

import settings.AppSettings;

import app.sync.UserDataSync;

public class ReminderFragment extends BaseFragment {

    public TimePicker timePicker;

    /**
     * Hour at index 0, minute at index 1; the picker listener writes through this field, so it
     * updates whichever array onResume last assigned.
     */
    public int[] time;
    public AppSettings reminderStore;

    public final void saveReminder() {
        // Marks the reminder as on, state 1, before storing the time.
        reminderStore.setReminderState(getContext(), 1);
        reminderStore.setReminderTime(getContext(), time);

        UserDataSync syncService = new UserDataSync();
        // The same time is also sent to UserDataSync under the key "t".
        syncService.syncValue(getContext(), "t", time);

        int nAction;
        // A setting value of 1 advances with action 11, any other value with 9.
        if (AppUtils.getSettingValue(getActivity()) == 1) {
            nAction = 11;
        } else {
            nAction = 9;

        }
        stepListener.onAction(nAction);
    }

    @Override
    public void setupStep() {
        int imageSize = 350;
        // The step image size is 350 when the setting value is 1, otherwise 264.
        if (AppUtils.getSettingValue(getActivity()) != 1) {
            imageSize = 264;
        }
        OnboardingStep step = new OnboardingStep("onb_reminder", R.mipmap.reminder_w_arrows_512, imageSize, null, getString(R.string.text_set_reminder));
        step.setButtonListener(new BaseFragment.ButtonListener() {
            @Override
            public void onButtonClick(View view) {
                saveReminder();
            }
        });
        stepListener.onStepReady(step);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.auth_activity_page_fragment_reminder, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        time = new int[2];
        // Has to be set here, because onResume reads the stored time from it.
        reminderStore = AppPreferences.getSettings(getActivity());
        timePicker = view.findViewById(R.id.timePickerOnboarding);
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                time[0] = hour;
                time[1] = minute;
            }
        });

        // This button saves the picked time and advances, as the step button does.
        TextView save = view.findViewById(R.id.reminder_setIt);
        new AlphaTouchListener(save, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                saveReminder();
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        time = reminderStore.getReminderTime();

        int hour = time[0];
        int minut = time[1];

        // no reminder stored yet: default to the current hour
        if (hour == 0 && minut == 0) {
            Calendar calendar = Calendar.getInstance();
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minut = 0;
        }

        timePicker.setHour(hour);
        timePicker.setMinute(minut);

        super.onResume();
    }

}
