/*
 * Builds a vertical page of four text views in code and titles it from appId. It then loads three
 * progress figures on a background thread and posts them back to the UI thread. The figures array
 * always has three entries: index 0 days, 1 learned, 2 in progress. loadStats picks which
 * ProgressTask query to run from appId, and showStats writes the results to the text views only
 * while the fragment's view still exists.
 */
package app.pages;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.norvotix.R;
import com.norvotix.utils.AppUtils;

import app.dashboard4.ProgressTask;

/**
 * A page of the You tab's progress pager (app.dashboard3.AppPagerAdapter), one per ring of the
 * progress circle; "AppID" is the ring: 0 the alphabet rules, 1 the alphabet letters (both only
 * for courses that have them), 2 the words, 3 the phrases. It shows the ring's title and its
 * figures, read as DashboardAdapter reads the rings: for 0/1 ProgressTask.countLearnedByTopic
 * (1 rules, 2 letters) = {days studied, parts completed}; for 2/3 computeLearnedDayStats (2 words,
 * 3 phrases) = {days studied, learned, being learned}.
 */
public class AppFragment extends Fragment {

    /**
     * Indexed by appId. An id outside 0..3 gets its own number as the title instead.
     */
    public static final int[] TITLES = {R.string.ring_dictionary, R.string.ring_hints, R.string.ring_exercise, R.string.ring_history};

    public int appId = 2;
    /**
     * Holds all zeros until showStats replaces it with the loaded array.
     */
    public int[] stats = new int[3];
    public TextView titleView, learnedView, progressView, daysView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // If the argument is missing, the default of 2 is kept.
            appId = getArguments().getInt("AppID", 2);
        }
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = AppUtils.dpToPixels(16);
        root.setPadding(pad, pad, pad, pad);
        root.setTag("app_page_" + appId);

        titleView = addText(root, "app_page_title");
        titleView.setText(appId >= 0 && appId < TITLES.length ? getString(TITLES[appId]) : String.valueOf(appId));
        learnedView = addText(root, "app_page_learned");
        progressView = addText(root, "app_page_progress");
        daysView = addText(root, "app_page_days");
        return root;
    }

    public final TextView addText(LinearLayout root, String tag) {
        TextView text = new TextView(getContext());
        text.setTag(tag);
        root.addView(text);
        return text;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The thread uses the application context captured here. If no context is attached,
        // nothing loads and the three figure views stay empty.
        final android.content.Context context = getContext() != null ? getContext().getApplicationContext() : null;
        if (context == null) return;
        final int courseId = AppUtils.getLanguageId(context);
        new Thread() {
            @Override
            public void run() {
                int[] result = loadStats(context, courseId, appId);
                Activity activity = getActivity();
                // If the fragment is detached by the time the query ends, the result is dropped.
                if (activity == null) return;
                activity.runOnUiThread(() -> showStats(result));
            }
        }.start();
    }

    /**
     * Any exception from the query leaves zeros. A shorter result is copied only as far as it
     * goes, so a two-element {5, 3} becomes {5, 3, 0}.
     */
    public static int[] loadStats(android.content.Context context, int courseId, int appId) {
        int[] result = new int[3];
        try {
            ProgressTask task = new ProgressTask(context, courseId);
            // appId 0 or 1 maps to topic 1 or 2. appId 3 asks for kind 3, and every other id,
            // including out-of-range ones, asks for kind 2.
            int[] values = appId == 0 || appId == 1 ? task.countLearnedByTopic(appId + 1) : task.computeLearnedDayStats(appId == 3 ? 3 : 2);
            System.arraycopy(values, 0, result, 0, Math.min(values.length, result.length));
        } catch (Exception ignored) {
        }
        return result;
    }

    public final void showStats(int[] result) {
        stats = result;
        // stats is updated even after the view is gone. The text views are touched only while the
        // view exists.
        if (getView() == null) return;
        learnedView.setText(getString(R.string.you_page_learned, result[1]));
        progressView.setText(getString(R.string.you_page_in_progress, result[2]));
        // The in-progress line is hidden for ids below 2, whose queries supply no third figure.
        progressView.setVisibility(appId >= 2 ? View.VISIBLE : View.GONE);
        daysView.setText(getString(R.string.you_page_days, result[0]));
    }
}
