/*
 * Offers three exclusive pronunciation directions, labelled with the titles of the current and
 * saved languages, and stores the chosen row as 1, 2 or 3 for the current language and courseId.
 * Rows and check boxes sit in two lists in the same order. A row click saves that row's number and
 * calls updateChecks, which redraws the marks from storage and makes each check box forward taps
 * to its row. The back key and the close button pop the back stack.
 */
package app.ui.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.integrity.AlphaTouchListener;
import app.resources.Layouts;
import app.resources.ViewIds;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import java.util.ArrayList;

public class ThreeChoiceFragment extends Fragment {
    public final int courseId;
    /**
     * Parallel to optionChecks: index i in both lists is the same choice.
     */
    public ArrayList<LinearLayout> rowViews;
    public ArrayList<CheckBox> optionChecks;

    /** Fragment re-creation: the words course (2), the one SettingsFragment opens this with. */
    public ThreeChoiceFragment() {
        this(2);
    }

    public ThreeChoiceFragment(int courseId) {
        this.courseId = courseId;
    }

    private void closeFragment() {
        if (getActivity() != null) {
            AppUtils.replaceFragmentWithTransition(getActivity(), this);
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Has no null guard, so it must run only after onViewCreated fills the lists. A stored 2
     * checks only the second box, and a value outside 1 to 3 leaves all unchecked.
     */
    private void updateChecks() {
        int currentOption = AppPreferences.getHandsFreePronunciation(getActivity(), AppUtils.getLanguageId(getActivity()), courseId);
        for (int i = 0; i < optionChecks.size(); i++) {
            optionChecks.get(i).setChecked(i == currentOption - 1);
            final int position = i;
            // The box forwards to its row, so tapping either saves the same value; the listeners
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
        return inflater.inflate(Layouts.pronunciationSettings, container, false);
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
                    // Key-up of back is consumed so the default back handling does not also run;
                    // other keys return false.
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

        // Read once and captured for the click listener, so saves use the language active when the
        // view was built, while updateChecks reads the id again each time.
        final int languageId = AppUtils.getLanguageId(getActivity());
        int languageDestinationId = AppUtils.getSavedLanguageId(getActivity());
        String langTitle = AppUtils.getLanguageTitle(getActivity(), languageId);
        String langDestinationTitle = AppUtils.getLanguageTitle(getActivity(), languageDestinationId);

        TextView firstOption = view.findViewById(ViewIds.choiceText1);
        TextView secondOption = view.findViewById(ViewIds.choiceText2);
        TextView thirdOption = view.findViewById(ViewIds.choiceText3);

        // Row order matches the stored numbers and SettingsFragment's summary: row 1 is
        // destination -> current (1), row 2 is current -> destination (2), row 3 is current only
        // (3).
        firstOption.setText(langDestinationTitle + " -> " + langTitle);
        secondOption.setText(langTitle + " -> " + langDestinationTitle);
        thirdOption.setText(langTitle);

        rowViews = new ArrayList<>();
        optionChecks = new ArrayList<>();

        rowViews.add((LinearLayout) view.findViewById(ViewIds.choiceRow1));
        optionChecks.add((CheckBox) view.findViewById(ViewIds.choiceCheck1));

        rowViews.add((LinearLayout) view.findViewById(ViewIds.choiceRow2));
        optionChecks.add((CheckBox) view.findViewById(ViewIds.choiceCheck2));

        rowViews.add((LinearLayout) view.findViewById(ViewIds.choiceRow3));
        optionChecks.add((CheckBox) view.findViewById(ViewIds.choiceCheck3));

        View.OnClickListener optionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is found by view id; an id matching none of the rows saves nothing but
                // still redraws.
                if (view.getId() == ViewIds.choiceRow1) {
                    AppPreferences.setHandsFreePronunciation(getActivity(), languageId, courseId, 1);
                } else if (view.getId() == ViewIds.choiceRow2) {
                    AppPreferences.setHandsFreePronunciation(getActivity(), languageId, courseId, 2);
                } else if (view.getId() == ViewIds.choiceRow3) {
                    AppPreferences.setHandsFreePronunciation(getActivity(), languageId, courseId, 3);
                }
                updateChecks();
            }
        };

        for (int i = 0; i < rowViews.size(); i++)
            rowViews.get(i).setOnClickListener(optionListener);

        // Runs last, after the lists and row listeners exist, to show the stored choice.
        updateChecks();
    }
}
