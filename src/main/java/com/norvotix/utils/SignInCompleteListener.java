/*
 * Handles the u0() task for an existing user in FirebaseSessionHelper. Success reports the uid
 * with isOffline false. On failure it makes one new l() call, handled by
 * RetrySignInCompleteListener, when AppUtils.getUserLanguage is non-zero, and reports "no
 * Internet" otherwise. The retry listener reads its package-private fields.
 */
package com.norvotix.utils;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

public class SignInCompleteListener implements OnCompleteListener {
    final FirebaseSessionHelper session;
    final Context context;
    final FirebaseAuth auth;

    public SignInCompleteListener(FirebaseSessionHelper session, Context ctx, FirebaseAuth auth) {
        this.session = session;
        this.context = ctx;
        this.auth = auth;
    }

    @Override
    public void onComplete(Task t) {
        if (t.isSuccessful()) {
            // Check succeeded: report the current user
            if (session.getCallbackHolder() != null
                    && session.getCallbackHolder().getCallback() != null) {
                // Unlike the two l() success paths, this one makes no LoginTracker call.
                session.getCallbackHolder().getCallback().onSignInSuccess(
                        AppUtils.getCorrectUid(context, auth.f()),
                        false
                );
            }
        } else {
            // Check failed: if we have network, sign in again
            if (AppUtils.getUserLanguage(context) != 0) {
                // Only one retry is made: RetrySignInCompleteListener reports its outcome without
                // starting another call.
                auth.l()
                        .addOnCompleteListener(new RetrySignInCompleteListener(this));
            } else {
                // Offline: report the error
                if (session.getCallbackHolder() != null
                        && session.getCallbackHolder().getCallback() != null) {
                    session.getCallbackHolder().getCallback().onSignInError("no Internet");
                }
            }
        }
    }

}
