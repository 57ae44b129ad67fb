package app.ui.settings;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.norvotix.R;
import com.norvotix.utils.AppPreferences;

/**
 * The last row of the hands-free settings (detailOption): the settings the other sub-screens do
 * not cover, for the words course (2) the screen opens with: whether playback loops after the
 * last word (AppPreferences.setHandsFreePauseRepeatLoop) and how often each word is repeated
 * (setHandsFreeRepeatCount, 1 to 3). Each change is saved at once. Built in code.
 */
public class SettingsDetailFragment extends Fragment {

    public static final int[] REPEAT_COUNTS = {1, 2, 3};

    public int courseId = 2;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFFFFFFFF);
        root.setClickable(true);

        SwitchCompat loop = new SwitchCompat(requireContext());
        loop.setText(R.string.hands_free_repeat_loop);
        loop.setChecked(AppPreferences.isHandsFreePauseRepeatLoop(getContext()));
        loop.setOnCheckedChangeListener((button, checked) -> AppPreferences.setHandsFreePauseRepeatLoop(getContext(), checked));
        root.addView(loop);

        TextView countTitle = new TextView(getContext());
        countTitle.setText(R.string.hands_free_repeat_count);
        root.addView(countTitle);

        RadioGroup counts = new RadioGroup(getContext());
        int current = AppPreferences.getHandsFreeRepeatCount(getContext(), courseId);
        for (int count : REPEAT_COUNTS) {
            RadioButton button = new RadioButton(getContext());
            button.setId(View.generateViewId());
            button.setText(String.valueOf(count));
            button.setTag(count);
            counts.addView(button);
            if (count == current) button.setChecked(true);
        }
        counts.setOnCheckedChangeListener((group, checkedId) -> {
            View checked = group.findViewById(checkedId);
            if (checked != null && checked.getTag() instanceof Integer)
                AppPreferences.setHandsFreeRepeatCount(getContext(), courseId, (Integer) checked.getTag());
        });
        root.addView(counts);
        return root;
    }
}
