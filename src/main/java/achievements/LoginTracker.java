/*
 * Points the analytics and crash-report user ids at the currently signed-in Firebase user and logs
 * a login event for that user. It returns early when there is no context or no signed-in user. The
 * logged method is "anonymous" for an anonymous user and the provider id otherwise.
 */
package achievements;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.norvotix.utils.AppUtils;

import auth.credential.x_2;
import crash.CrashReporter;

/**
 * Records a session sign-in that FirebaseSessionHelper started itself (the anonymous sign-in made
 * before a purchase check): the analytics and crash user ids follow the new user and a "login"
 * event is logged with the anonymous method.
 */
public class LoginTracker {

    public void onLogin(Context context) {
        if (context == null) {
            return;
        }
        x_2 user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        // The id comes from AppUtils.getCorrectUid, and the same value goes to both reporters so
        // that their records match.
        String uid = AppUtils.getCorrectUid(context, user);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        analytics.setUserId(uid);
        CrashReporter.getInstance().setUserId(uid);

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.METHOD, user.isAnonymous() ? "anonymous" : user.getProviderId());
        analytics.logEvent(FirebaseAnalytics.Event.LOGIN, params);
    }
}
