/*
 * Shows one statistic of a ring page as a bare TextView. The arguments pick the ring and the
 * figure. onViewCreated loads the current course's stats on a background thread and posts the
 * chosen value back to the UI thread. There it is formatted with a string that matches the figure.
 */
package app.pages;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.norvotix.R;
import com.norvotix.utils.AppUtils;

/**
 * One figure of a ring page (app.dashboard3.FieldPagerAdapter): "AppID" is the ring (see
 * AppFragment) and "field" the figure: 5 learned, 4 being learned, 2 days studied (the pages
 * 0, 1, 2 of the adapter).
 */
public class FieldFragment extends Fragment {

    /**
     * Defaults used when the fragment has no arguments.
     */
    public int appId = 2;
    public int field = 5;
    public TextView valueView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            appId = getArguments().getInt("AppID", 2);
            field = getArguments().getInt("field", 5);
        }
        valueView = new TextView(getContext());
        // Tag carries the figure, e.g. "field_page_4" for field 4.
        valueView.setTag("field_page_" + field);
        return valueView;
    }

    /** The index of the figure in AppFragment.loadStats' result. */
    public static int indexOf(int field) {
        // 5 maps to 1, 4 maps to 2, and any other value, such as 2, maps to 0.
        return field == 5 ? 1 : field == 4 ? 2 : 0;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final android.content.Context context = getContext() != null ? getContext().getApplicationContext() : null;
        // Without an attached context the load is skipped and the view stays empty.
        if (context == null) return;
        final int courseId = AppUtils.getLanguageId(context);
        new Thread() {
            @Override
            public void run() {
                int value = AppFragment.loadStats(context, courseId, appId)[indexOf(field)];
                Activity activity = getActivity();
                // The fragment may be detached once the load finishes; then nothing is shown.
                if (activity == null) return;
                activity.runOnUiThread(() -> {
                    // getString needs an attached context, so attachment is checked again on the
                    // UI thread.
                    if (valueView != null && getContext() != null) {
                        valueView.setText(getString(field == 5 ? R.string.you_page_learned : field == 4 ? R.string.you_page_in_progress : R.string.you_page_days, value));
                    }
                });
            }
        }.start();
    }
}
