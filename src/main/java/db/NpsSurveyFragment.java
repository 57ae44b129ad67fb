/*
 * Decides when to offer the score survey and runs its screen. startIfDue is the entry point: it
 * bumps a stored session counter, asks isDue, and when the survey is due it resets the counter,
 * stamps the time and starts the survey activity. The fragment then builds eleven score cells in
 * code and keeps the chosen value in score, which survives recreation through the saved state.
 * Sending is enabled once a score exists, and both send and close end in finish.
 */
package db;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norvotix.R;
import com.norvotix.activities.NPSActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;

/**
 * The NPS survey shown by NPSActivity: "how likely are you to recommend the app", a score from 0
 * to 10 and an optional comment. Sending stores the answer (AppPreferences int "nps_score"; the
 * comment in the preferences file "nps_survey", key "nps_comment") and logs "nps_score_&lt;n&gt;"; closing logs "nps_closed".
 * Either way the activity finishes.
 *
 * When it is shown: startIfDue, after a finished game (PromoManager.showAfterGame), counts the
 * sessions in AppPreferences' survey counter ("pref_show_survey") and opens the survey once
 * SESSIONS sessions have passed and the last survey ("survey_last_show_time") is more than
 * INTERVAL_MS ago (or there was none).
 */
public class NpsSurveyFragment extends Fragment {

    /** Finished sessions before the survey is offered. */
    public static final int SESSIONS = 5;
    /** Least time between two surveys: 90 days. */
    public static final long INTERVAL_MS = 90L * 24 * 60 * 60 * 1000;

    /** Score chosen by the user, -1 none. */
    public int score = -1;
    /**
     * One cell per score 0 to 10, indexed by the score itself; entries stay null until
     * onViewCreated has built them.
     */
    public TextView[] scoreViews = new TextView[11];

    /** Whether the survey is due now (see the class comment); does not count. */
    public static boolean isDue(Context context) {
        // Counter below SESSIONS means not due, whatever the time; a null context is treated the
        // same way.
        if (context == null || AppPreferences.getShowSurvey(context) < SESSIONS) {
            return false;
        }
        long last = AppPreferences.getSurveyLastShowTime(context);
        // A stored time of 0 means no survey yet, so it is due at once. INTERVAL_MS is
        // 7,776,000,000 ms, past the int range, so it must stay a long product. With last at T,
        // the survey is due only once the clock passes T + 7,776,000,000.
        return last == 0 || AppUtils.getTrueTimeMillis() - last > INTERVAL_MS;
    }

    /**
     * Counts one finished session and opens the survey when it is due; the counter starts again
     * and the time is recorded. True when the survey was opened.
     */
    public static boolean startIfDue(Context context) {
        // Only a live Activity can start the survey activity; any other context, or one already
        // finishing, counts nothing and returns false.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return false;
        }
        // The count is kept even when the survey is not due. With the counter at 4 it becomes 5;
        // if the last survey was recent it keeps rising (6, 7, ...), and the first session after
        // the interval opens it.
        AppPreferences.setShowSurvey(context, AppPreferences.getShowSurvey(context) + 1);
        if (!isDue(context)) {
            return false;
        }
        // Reset and time stamp happen before the start, so the next due check waits another
        // SESSIONS sessions and INTERVAL_MS.
        AppPreferences.setShowSurvey(context, 0);
        AppPreferences.setSurveyLastShowTime(context);
        context.startActivity(new Intent(context, NPSActivity.class));
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nps_survey_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores a score chosen before recreation; -1 when none was saved.
        if (savedInstanceState != null) {
            score = savedInstanceState.getInt("nps_score", -1);
        }

        TextView question = view.findViewById(R.id.nps_question);
        question.setText(getString(R.string.nps_question));

        LinearLayout scores = view.findViewById(R.id.nps_scores);
        // Score cells are built in code: width 0 with weight 1 gives all eleven an equal share of
        // the row. Each click handler captures its own value.
        for (int i = 0; i <= 10; i++) {
            final int value = i;
            TextView item = new TextView(view.getContext());
            item.setText(String.valueOf(i));
            item.setPadding(12, 12, 12, 12);
            item.setOnClickListener(v -> selectScore(value));
            scores.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            scoreViews[i] = item;
        }

        final EditText comment = view.findViewById(R.id.nps_comment);
        final View send = view.findViewById(R.id.nps_send);
        // Disabled until a score is chosen; selectScore keeps this state up to date afterwards.
        send.setEnabled(score != -1);
        new AlphaTouchListener(send, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                // The comment is trimmed, so a blank comment is stored as an empty string; submit
                // itself ignores the tap while no score is chosen.
                submit(comment.getText().toString().trim());
                return false;
            }
        });

        new AlphaTouchListener(view.findViewById(R.id.nps_close), true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                new AnalyticsTracker().logEvent(getActivity(), "nps_closed");
                finish();
                return false;
            }
        });

        new AnalyticsTracker().logScreen(getActivity(), "nps_survey");
        // Applies the highlight for a restored score; with -1 every cell is dimmed to half alpha
        // and none is selected.
        selectScore(score);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key onViewCreated reads back.
        outState.putInt("nps_score", score);
    }

    /** Marks the chosen score; sending is possible once one is chosen. */
    public void selectScore(int value) {
        score = value;
        // Null checks let this run before the cells exist. A value outside 0..10, such as -1,
        // selects no cell.
        for (int i = 0; i < scoreViews.length; i++) {
            if (scoreViews[i] != null) {
                scoreViews[i].setSelected(i == value);
                scoreViews[i].setAlpha(i == value ? 1f : 0.5f);
            }
        }
        // The view may be gone or lack the button; the send state is then left as it is.
        if (getView() != null && getView().findViewById(R.id.nps_send) != null) {
            getView().findViewById(R.id.nps_send).setEnabled(value != -1);
        }
    }

    /** Stores the answer and closes the survey; without a score nothing is sent. */
    public void submit(String comment) {
        // No score, or no longer attached to a context: nothing is stored or logged.
        if (score == -1 || getContext() == null) {
            return;
        }
        AppPreferences.putInt(getContext(), "nps_score", score);
        // The score and the comment go to two different stores: the int through AppPreferences,
        // the comment to its own private preferences file.
        getContext().getSharedPreferences("nps_survey", Context.MODE_PRIVATE).edit().putString("nps_comment", comment).apply();
        new AnalyticsTracker().logEvent(getActivity(), "nps_score_" + score);

        TextView question = getView() != null ? getView().findViewById(R.id.nps_question) : null;
        if (question != null) {
            // The thanks text is set just before the host activity finishes.
            question.setText(getString(R.string.nps_thanks));
        }
        finish();
    }

    public void finish() {
        // Guards against a detached fragment and against finishing an activity that is already
        // finishing, e.g. after a double tap.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }
}
