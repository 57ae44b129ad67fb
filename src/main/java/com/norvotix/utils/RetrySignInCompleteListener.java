/*
 * Handles the result of the second l() sign-in attempt, which SignInCompleteListener starts after
 * its u0() task fails. On success it notifies LoginTracker and reports the uid from
 * AppUtils.getCorrectUid with isOffline true. On failure it reports the exception message, or
 * "unknown" if there is none. It reads context, auth and session from the parent listener's
 * package-private fields.
 */
package com.norvotix.utils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import achievements.LoginTracker;

public class RetrySignInCompleteListener implements OnCompleteListener {
    private final SignInCompleteListener parent;

    public RetrySignInCompleteListener(SignInCompleteListener parent) {
        this.parent = parent;
    }

    @Override
    public void onComplete(Task t) {
        if (t.isSuccessful()) {
            LoginTracker loginTracker = new LoginTracker();
            // LoginTracker is notified before the callback runs, and it is notified even when no
            // callback is set.
            loginTracker.onLogin(parent.context);

            if (parent.session.getCallbackHolder() != null
                    && parent.session.getCallbackHolder().getCallback() != null) {
                parent.session.getCallbackHolder().getCallback().onSignInSuccess(
                        AppUtils.getCorrectUid(parent.context, parent.auth.f()),
                        true
                );
            }
        } else {
            if (parent.session.getCallbackHolder() != null
                    && parent.session.getCallbackHolder().getCallback() != null) {
                String err = (t.getException() != null)
                        ? t.getException().getMessage()
                        : "unknown";
                parent.session.getCallbackHolder().getCallback().onSignInError(err);
            }
        }
    }
}
