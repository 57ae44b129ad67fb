/*
 * Builds its view in onCreateView from stored preferences, and the switch and radio listeners
 * write each change straight back. onResume makes the root view take the back key, and both the
 * back key and the close control go through closeFragment. courseId is the key under which the
 * repeat count is both read and saved.
 */
package app.ui.settings;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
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

import app.integrity.AlphaTouchListener;
import com.norvotix.R;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

/**
 * The last row of the hands-free settings (detailOption): the settings the other sub-screens do
 * not cover, for the words course (2) the screen opens with: whether playback loops after the
 * last word (AppPreferences.setHandsFreePauseRepeatLoop) and how often each word is repeated
 * (setHandsFreeRepeatCount, 1 to 3). Each change is saved at once. Built in code; its close
 * control (closeButton) and the back key pop it, as the sibling sub-screens do.
 */
public class SettingsDetailFragment extends Fragment {

    /**
     * One radio button is made for each entry, in this order. A stored count that is not in this
     * array leaves no button checked.
     */
    public static final int[] REPEAT_COUNTS = {1, 2, 3};

    /**
     * Fixed at 2 here; the repeat count is read and saved under this id.
     */
    public int courseId = 2;

    private void closeFragment() {
        if (getActivity() != null) {
            // Calls AppUtils.replaceFragmentWithTransition with this fragment, then pops the back
            // stack. When detached, closing does nothing.
            AppUtils.replaceFragmentWithTransition(getActivity(), this);
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-up of back closes, so one press closes once. The down event and
                    // all other keys return false.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        closeFragment();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 16 dp converted to pixels, for example 32 px at density 2. It is used for the padding
        // and, multiplied by three, for the close control's minimum height of 48 dp.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFFFFFFFF);
        // A clickable root consumes taps on its empty area, so they do not reach the views beneath
        // this screen.
        root.setClickable(true);

        TextView closeBtn = new TextView(getContext());
        closeBtn.setText(R.string.closeButton);
        closeBtn.setTextColor(0xFF212121);
        closeBtn.setGravity(Gravity.CENTER);
        closeBtn.setMinHeight(pad * 3);
        closeBtn.setBackgroundResource(R.drawable.screens_control_bg);
        new AlphaTouchListener(closeBtn, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                closeFragment();
                return false;
            }
        });
        root.addView(closeBtn);

        // requireContext throws if the fragment is detached, whereas the getContext calls around
        // it would return null.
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
            // RadioGroup tracks its checked button by view id, so each button needs a unique id.
            // The tag carries the count for the listener to read.
            button.setId(View.generateViewId());
            button.setText(String.valueOf(count));
            button.setTag(count);
            counts.addView(button);
            // The button is checked before the group's listener is set, so opening the screen does
            // not write the preference.
            if (count == current) button.setChecked(true);
        }
        counts.setOnCheckedChangeListener((group, checkedId) -> {
            View checked = group.findViewById(checkedId);
            // A cleared group reports checkedId -1, which finds no view, so nothing is saved.
            if (checked != null && checked.getTag() instanceof Integer)
                AppPreferences.setHandsFreeRepeatCount(getContext(), courseId, (Integer) checked.getTag());
        });
        root.addView(counts);
        return root;
    }
}
