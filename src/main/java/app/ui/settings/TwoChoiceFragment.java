/*
 * Offers two exclusive order options and stores the chosen row as 1 or 2 for the current language
 * and courseId. Rows and check boxes are kept in two lists in the same order. A row click saves
 * that row's number and calls updateChecks, which redraws the marks from storage and makes each
 * check box forward taps to its row. The back key and the close button pop the back stack.
 */
package app.ui.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.resources.ViewIds;
import app.integrity.AlphaTouchListener;
import app.resources.Layouts;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import java.util.ArrayList;

public class TwoChoiceFragment extends Fragment {
    public int courseId;
    /**
     * Parallel to optionChecks, so the same index is the same choice.
     */
    public ArrayList<LinearLayout> rowViews;
    public ArrayList<CheckBox> optionChecks;

    /** Fragment re-creation: the words course (2), the one SettingsFragment opens this with. */
    public TwoChoiceFragment() {
        this(2);
    }

    public TwoChoiceFragment(int courseId) {
        this.courseId = courseId;
    }

    private void closeFragment() {
        if (getActivity() != null) {
            AppUtils.replaceFragmentWithTransition(getActivity(), this);
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Must run only after onViewCreated fills the lists. A stored 1 checks the first box and 2 the
     * second. Any other value checks neither, although SettingsFragment shows the second option's
     * text for it.
     */
    public final void updateChecks() {
        int currentOption = AppPreferences.getHandsFreeOrder(getActivity(), AppUtils.getLanguageId(getActivity()), courseId);

        for (int i = 0; i < optionChecks.size(); i++) {
            optionChecks.get(i).setChecked(i == currentOption - 1);
            final int position = i;
            // Forwarding to the row keeps a single save path for box and row taps; the listeners
            // are replaced on every refresh.
            optionChecks.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rowViews.get(position).callOnClick();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layouts.orderSettings, container, false);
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
                    // Consumes key-up of back so the default back handling does not also run;
                    // other keys pass through with false.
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

        // Captured once for the click listener below; updateChecks reads the language id again
        // each time.
        final int languageId = AppUtils.getLanguageId(getActivity());

        //close button
        View closeBtn = view.findViewById(ViewIds.closeButton);
        new AlphaTouchListener(closeBtn, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                closeFragment();
                return false;
            }
        });

        rowViews = new ArrayList<>();
        optionChecks = new ArrayList<>();

        // The first row saves 1 and the second row saves 2, matching index plus one in
        // updateChecks.
        rowViews.add((LinearLayout) view.findViewById(ViewIds.choiceRow1));
        optionChecks.add((CheckBox) view.findViewById(ViewIds.choiceCheck1));

        rowViews.add((LinearLayout) view.findViewById(ViewIds.choiceRow2));
        optionChecks.add((CheckBox) view.findViewById(ViewIds.choiceCheck2));

        View.OnClickListener optionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is matched by view id, and the listener redraws after saving so only the
                // tapped row stays checked.
                if (view.getId() == ViewIds.choiceRow1) {
                    AppPreferences.setHandsFreeOrder(getActivity(), languageId, courseId, 1);
                } else if (view.getId() == ViewIds.choiceRow2) {
                    AppPreferences.setHandsFreeOrder(getActivity(), languageId, courseId, 2);
                }
                updateChecks();
            }
        };

        for (int i = 0; i < rowViews.size(); i++)
            rowViews.get(i).setOnClickListener(optionListener);

        // update check value
        updateChecks();
    }
}
