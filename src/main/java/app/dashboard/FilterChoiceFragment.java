/*
 * Offers a choice between two languages, the current one and the saved one, and passes the picked
 * index to an OnSelectListener. Tapping a row sets selected to 0 or 1, moves the highlight to that
 * row, reports the index and then removes this fragment 100 ms later. Tapping the root view
 * removes the fragment without reporting anything. setSelectedIndex is read only when the view is
 * created, so a later call changes nothing on screen until the next tap.
 */
package app.dashboard;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import com.norvotix.utils.AppUtils;

public class FilterChoiceFragment extends Fragment {
    public TextView firstView;
    public TextView secondView;
    public OnSelectListener listener;
    /**
     * Index of the highlighted row: 0 means firstView and any other value means secondView,
     * because updateSelection tests only for 0.
     */
    public int selected = 0;

    public final void dismissDialog() {
        AppUtils.replaceFragment(getActivity(), this, false);
    }

    /**
     * Puts the highlight drawable on the chosen row and clears the other row's background with
     * resource 0. When forceUpdate is false, as on first layout, it only repaints. When it is
     * true, it also reports selected to the listener, if one is set, and posts dismissDialog with
     * a delay so the new highlight shows before the fragment is removed.
     */
    public final void updateSelection(boolean forceUpdate) {
        if (selected == 0) {
            firstView.setBackground(androidx.core.content.ContextCompat.getDrawable(getActivity(), ResourceIds.selectedBackground));
            secondView.setBackgroundResource(0);
        } else {
            secondView.setBackground(androidx.core.content.ContextCompat.getDrawable(getActivity(), ResourceIds.selectedBackground));
            firstView.setBackgroundResource(0);
        }

        if (forceUpdate) {
            if (listener != null) {
                listener.onSelect(selected);
            }

            // Close shortly after the choice has been reported.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            };
            handler.postDelayed(runnable, 100L);
        }
    }

    public void setListener(OnSelectListener src) {
        this.listener = src;
    }

    /**
     * Alias of setListener. Both replace any previous listener, and a null listener only skips the
     * report.
     */
    public void setOnSelectListener(OnSelectListener src) {
        setListener(src);
    }

    public void setSelectedIndex(int index) {
        this.selected = index;
    }

    public interface OnSelectListener {
        void onSelect(int value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds3.filterChoiceLayout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A tap on the root view, outside the two rows, closes the fragment without calling the
        // listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        int languageId = AppUtils.getLanguageId(getActivity());
        int baseLangId = AppUtils.getSavedLanguageId(getActivity());
        boolean isLangSelected = AppUtils.isPaidCourse(getActivity(), baseLangId);
        String firstTitle = (isLangSelected ? "\u200e" : "") + AppUtils.getLanguageTitle(getActivity(), languageId);
        String secondTitle = (isLangSelected ? "\u200e" : "") + AppUtils.getLanguageTitle(getActivity(), baseLangId);


        firstView = ((TextView) view.findViewById(ResourceIds2.firstLanguageText));
        firstView.setText(firstTitle);
        firstView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = 0;
                updateSelection(true);
            }
        });

        secondView = ((TextView) view.findViewById(ResourceIds2.secondLanguageText));
        secondView.setText(secondTitle);
        secondView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = 1;
                updateSelection(true);
            }
        });

        // Paints the starting highlight from selected, with no report and no dismissal.
        updateSelection(false);
    }
}
