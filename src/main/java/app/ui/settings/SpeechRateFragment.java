/*
 * Edits the hands-free pause for the current language and courseId with a seek bar, where pause
 * equals 0.5 plus progress divided by 10. The label follows the thumb as it moves, but the value
 * is stored only when the user releases the thumb. The back key and the close button pop the back
 * stack, and destroying the view posts NavigationEvent(1).
 */
package app.ui.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;
import app.integrity.AlphaTouchListener;
import app.resources.Layouts;
import app.resources.ResourceIds;
import app.resources.Strings;
import app.resources.ViewIds;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import org.greenrobot.eventbus.EventBus;
public class SpeechRateFragment extends Fragment {
    public int courseId;

    /** Fragment re-creation: the words course (2), the one SettingsFragment opens this with. */
    public SpeechRateFragment() {
        this(2);
    }

    public SpeechRateFragment(int courseId) {
        this.courseId = courseId;
    }

    private void closeFragment() {
        if (getActivity() != null) {
            AppUtils.replaceFragmentWithTransition(getActivity(), this);
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layouts.pauseSettings, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().post(new NavigationEvent(1));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is needed so the key listener receives the back key; key-up of back is consumed
        // and every other key passes through.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        closeFragment();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //close button
        View closeBtn = view.findViewById(ViewIds.closeButton);
        new AlphaTouchListener(closeBtn, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                closeFragment();
                return false;
            }
        });

        // Inverse of the progress mapping: a stored 1.2 gives (1.2 − 0.5) × 10 = 7. Rounding
        // absorbs float error such as 0.70000005 becoming 7 rather than being truncated.
        int defaultVal = Math.round((AppPreferences.getHandsFreePause(getActivity(), AppUtils.getLanguageId(getActivity()), courseId) - 0.5f) * 10);
        final TextView bubbleValue = view.findViewById(ViewIds.pauseLabel);

        SeekBar inputLevel = view.findViewById(ViewIds.pauseSeekBar);
        // Replaces the seek bar's thumb drawable with ResourceIds.seekBarThumb.
        inputLevel.setThumb(ContextCompat.getDrawable(getActivity(), ResourceIds.seekBarThumb));
        inputLevel.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 7 gives 0.5 + 0.7 = 1.2, shown through the same format SettingsFragment
                // uses for its summary.
                float val = 0.5f + progress / (float) 10;
                bubbleValue.setText(getString(Strings.pauseValueFormat, String.valueOf(val)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float val = 0.5f + seekBar.getProgress() / (float) 10;
                // Saved only on release, so dragging does not write each step, and the setProgress
                // call below never saves.
                AppPreferences.setHandsFreePause(getActivity(), AppUtils.getLanguageId(getActivity()), courseId, val);
            }
        });

        // Called after the listener is attached, so onProgressChanged fills the label with the
        // stored value.
        inputLevel.setProgress(defaultVal);
    }
}
