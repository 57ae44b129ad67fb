/*
 * Shows four exclusive filter rows, each with a check box, plus two switches, and stores the
 * chosen row as a filter value from 1 to 4 for the current language and courseId, and the switches
 * as one mode from 0 to 3. onViewCreated gathers rows and check boxes into two lists in the same
 * order, loads the stored values into the widgets, and makes each row click save its number and
 * then call updateChecks. The check marks are always redrawn from storage, while the switches are
 * written only in onStop. The back key and the close button pop the back stack, and destroying the
 * view posts NavigationEvent(1).
 */
package app.ui.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import app.integrity.AlphaTouchListener;
import app.resources.Layouts;
import app.resources.ViewIds;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import org.greenrobot.eventbus.EventBus;
import java.util.ArrayList;

public class ChoiceOptionsFragment extends Fragment {
    public int courseId;
    /**
     * Parallel to optionRows: index i in both lists belongs to the same row, and updateChecks
     * relies on that to forward a check box tap to its row.
     */
    public ArrayList<CheckBox> optionChecks;
    public ArrayList<RelativeLayout> optionRows;

    /**
     * Looked up in onViewCreated and may be null if the layout lacks them, so every use checks
     * both for null first.
     */
    public SwitchCompat firstSwitch, secondSwitch;

    /** Fragment re-creation: the words course (2), the one SettingsFragment opens this with. */
    public ChoiceOptionsFragment() {
        this(2);
    }

    public ChoiceOptionsFragment(int courseId) {
        this.courseId = courseId;
    }

    /**
     * Pops the back stack so the previous screen shows again; does nothing once the fragment is
     * detached.
     */
    private void closeFragment() {
        if (getActivity() != null) {
            AppUtils.replaceFragmentWithTransition(getActivity(), this);
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Reads the stored filter, which is 1-based, and checks only the box at index value minus one:
     * a stored 3 checks the third box, and a value outside 1 to 4 leaves all four unchecked. Each
     * box also gets a listener that calls its row's click handler, so tapping the box saves the
     * same value as tapping the row. This runs after every save, and each run replaces the old
     * listeners.
     */
    public final void updateChecks() {
        // Lets the method be called before onViewCreated has built the lists.
        if (optionChecks != null && optionChecks.size() > 0) {
            int currentIndex = AppPreferences.getHandsFreeFilter(getActivity(), AppUtils.getLanguageId(getActivity()), courseId);

            for (int i = 0; i < optionChecks.size(); i++) {
                optionChecks.get(i).setChecked(i == currentIndex - 1);
                final int position = i;
                optionChecks.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        optionRows.get(position).callOnClick();
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layouts.filterSettings, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs on every view teardown, including the pop from closeFragment.
        EventBus.getDefault().post(new NavigationEvent(1));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            // The view must be focusable in touch mode and hold focus, or the key listener below
            // never receives the back key.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-up of back is handled, and returning true consumes it so the
                    // default back handling does not pop a second time. Every other key, and the
                    // key-down, returns false.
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
    public void onStop() {
        super.onStop();
        // Packs the switches into one number: first adds 1 and second adds 2, so both on gives 3
        // and both off gives 0. The value is saved only here, not on each toggle.
        if (firstSwitch != null && secondSwitch != null) {
            int mode = 0;
            if (firstSwitch.isChecked())
                mode += 1;
            if (secondSwitch.isChecked())
                mode += 2;
            AppPreferences.setHandsFreeHidden(getActivity(), mode);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final int languageId = AppUtils.getLanguageId(getActivity());

        //init views
        View closeBtn = view.findViewById(ViewIds.closeButton);
        new AlphaTouchListener(closeBtn, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                closeFragment();
                return false;
            }
        });

        // options
        optionChecks = new ArrayList<>();
        optionRows = new ArrayList<>();

        // Row n and check box n are added together so both lists keep the same order.
        optionRows.add((RelativeLayout) view.findViewById(ViewIds.filterRow1));
        optionChecks.add((CheckBox) view.findViewById(ViewIds.filterCheck1));

        optionRows.add((RelativeLayout) view.findViewById(ViewIds.filterRow2));
        optionChecks.add((CheckBox) view.findViewById(ViewIds.filterCheck2));

        optionRows.add((RelativeLayout) view.findViewById(ViewIds.filterRow3));
        optionChecks.add((CheckBox) view.findViewById(ViewIds.filterCheck3));

        optionRows.add((RelativeLayout) view.findViewById(ViewIds.filterRow4));
        optionChecks.add((CheckBox) view.findViewById(ViewIds.filterCheck4));

        // Called before the row listeners are set, but the forwarding listeners call the rows only
        // on a later tap, when the rows have their handler.
        updateChecks();

        View.OnClickListener optionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is found by view id, and the saved number is its 1-based position, which
                // is the index plus one that updateChecks expects.
                if (view.getId() == ViewIds.filterRow1) {
                    AppPreferences.setHandsFreeFilter(getActivity(), languageId, courseId, 1);
                } else if (view.getId() == ViewIds.filterRow2) {
                    AppPreferences.setHandsFreeFilter(getActivity(), languageId, courseId, 2);
                } else if (view.getId() == ViewIds.filterRow3) {
                    AppPreferences.setHandsFreeFilter(getActivity(), languageId, courseId, 3);
                } else if (view.getId() == ViewIds.filterRow4) {
                    AppPreferences.setHandsFreeFilter(getActivity(), languageId, courseId, 4);
                }

                // Redraws from storage so only the newly saved row stays checked.
                updateChecks();
            }
        };

        for (int i = 0; i < optionRows.size(); i++)
            optionRows.get(i).setOnClickListener(optionListener);

        // last 2 switches
        firstSwitch = view.findViewById(ViewIds.hiddenSwitchFirst);
        secondSwitch = view.findViewById(ViewIds.hiddenSwitchSecond);
        if (firstSwitch != null && secondSwitch != null) {
            // Reverses the packing in onStop: 1 turns on the first switch, 2 the second, and 3
            // both. Any other value, such as 0, leaves both switches as the layout sets them.
            int mode = AppPreferences.getHandsFreeHidden(getActivity());
            switch (mode) {
                case 1:
                    firstSwitch.setChecked(true);
                    break;
                case 2:
                    secondSwitch.setChecked(true);
                    break;
                case 3:
                    firstSwitch.setChecked(true);
                    secondSwitch.setChecked(true);
                    break;
            }
        }
    }
}
