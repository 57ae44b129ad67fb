/*
 * Packs its arguments into a Bundle under fixed keys and logs them as one Firebase Analytics
 * event. It keeps no state, so any instance will do.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs a tap on the progress bars of a course-map topic or subtopic (DashboardController): the
 * topic's colour slot (1..6), course type, ids (subtopic -1 for the topic card), the three
 * progress shares and the item count. The tap itself goes on to the card.
 */
public class TopicClickLogger {

    public void onProgressClicked(Context context, int colorIndex, int courseType, int topicId, int subtopicId,
                                  float masterPercent, float practicePercent, float knownPercent, int count) {
        // A null context logs nothing, since FirebaseAnalytics.getInstance needs one.
        if (context == null) return;
        Bundle params = new Bundle();
        params.putInt("color", colorIndex);
        params.putInt("course_type", courseType);
        params.putInt("topic_id", topicId);
        params.putInt("subtopic_id", subtopicId);
        // The three shares are logged exactly as given, with no scaling, so their range is
        // whatever the caller passes.
        params.putFloat("mastered", masterPercent);
        params.putFloat("practiced", practicePercent);
        params.putFloat("known", knownPercent);
        params.putInt("count", count);
        FirebaseAnalytics.getInstance(context).logEvent("dashboard_progress_click", params);
    }
}
