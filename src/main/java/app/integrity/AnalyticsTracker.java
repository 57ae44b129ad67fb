/*
 * Records screen names in one process-wide list; every entry point below is an alias of logScreen
 * and adds the same entry.
 */
package app.integrity;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen-view analytics: each screen reports its name when it is shown. The names are kept in
 * memory, in the order logged, for the analytics report.
 */
public class AnalyticsTracker {
    /**
     * Static and synchronized, so all tracker instances append to one list and adds from several
     * threads do not interleave badly; this class never removes entries.
     */
    public static final List<String> loggedScreens = Collections.synchronizedList(new ArrayList<>());

    public void logScreen(Context context, String screenName) {
        // A screen of a detached fragment (null activity) is not logged.
        if (context != null && screenName != null) {
            loggedScreens.add(screenName);
        }
    }

    public void logScreenView(Context context, String screenName) {
        logScreen(context, screenName);
    }

    public void trackScreen(Context context, String screenName) {
        logScreen(context, screenName);
    }

    public void trackView(Context context, String screenName) {
        logScreen(context, screenName);
    }

    public void track(Context context, String screenName) {
        logScreen(context, screenName);
    }

    public void logEvent(Context context, String screenName) {
        logScreen(context, screenName);
    }
}
