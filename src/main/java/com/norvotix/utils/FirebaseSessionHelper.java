/*
 * Signs in through FirebaseAuth and reports the outcome to an AuthCallback kept in a
 * CallbackHolder. signInAndNotify checks for an existing user through f(). With one, the u0() task
 * goes to SignInCompleteListener, which may retry with l() through RetrySignInCompleteListener;
 * without one, l() is called directly. Each branch first requires AppUtils.getUserLanguage to be
 * non-zero, and otherwise reports "no Internet" at once. The callback is read only when a result
 * is delivered, so setCallback must come before signInAndNotify for those immediate errors to
 * arrive.
 */
package com.norvotix.utils;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import achievements.LoginTracker;

public class FirebaseSessionHelper {

    // Callback interface
    public interface AuthCallback {
        void onSignInSuccess(String uid, boolean isOffline);
        void onSignInError(String errorMessage);
    }

    /**
     * Stays null until ensureCallbackHolder or setCallback runs. Every report checks it for null,
     * so results are dropped silently while no callback is set.
     */
    private CallbackHolder callbackHolder;
    public static class CallbackHolder {
        private AuthCallback callback;

        public AuthCallback getCallback() {
            return callback;
        }
    }

    public CallbackHolder getCallbackHolder() {
        return callbackHolder;
    }

    public FirebaseSessionHelper signInAndNotify(Context context) {
        if (context == null) {
            // A null context returns without any callback, so the caller receives no result at
            // all.
            return this; // Context should not be null
        }

        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Already signed in?
        if (auth.f() != null) {
            // If there’s a live network connection, check the current user:
            if (AppUtils.getUserLanguage(context) != 0) {
                auth.f()
                        .u0()
                        .addOnCompleteListener(new SignInCompleteListener(this, context, auth));
            } else {
                // No network: report the error
                if (callbackHolder != null && callbackHolder.callback != null) {
                    callbackHolder.callback.onSignInError("no Internet");
                }
            }

        } else {
            // Not signed in at all: need a live network call
            if (AppUtils.getUserLanguage(context) != 0) {
                auth.l()
                        .addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(Task task) {
                                if (task.isSuccessful()) {
                                    LoginTracker loginTracker = new LoginTracker();
                                    loginTracker.onLogin(context);

                                    if (callbackHolder != null && callbackHolder.callback != null) {
                                        // isOffline is true on this path, as in
                                        // RetrySignInCompleteListener, while the existing-user
                                        // path in SignInCompleteListener passes false.
                                        callbackHolder.callback.onSignInSuccess(
                                                AppUtils.getCorrectUid(context, auth.f()),
                                                true
                                        );
                                    }
                                } else {
                                    if (callbackHolder != null && callbackHolder.callback != null) {
                                        // A failed task that carries no exception is reported with
                                        // the text "unknown".
                                        String errMsg = (task.getException() != null)
                                                ? task.getException().getMessage()
                                                : "unknown";
                                        callbackHolder.callback.onSignInError(errMsg);
                                    }
                                }
                            }
                        });
            } else {
                if (callbackHolder != null && callbackHolder.callback != null) {
                    callbackHolder.callback.onSignInError("no Internet");
                }
            }
        }

        // Returns this so a caller can chain getCallbackHolder or setCallback. A callback set
        // afterwards can still get asynchronous results, but not the immediate "no Internet"
        // reports.
        return this;
    }

    // Lazily obtain callbackHolder; if not already set, instantiate it
    public CallbackHolder ensureCallbackHolder() {
        if (this.callbackHolder != null) {
            return this.callbackHolder;
        }
        this.callbackHolder = new CallbackHolder();
        return this.callbackHolder;
    }

    // Store the callback in callbackHolder
    public void setCallback(AuthCallback cb) {
        ensureCallbackHolder().callback = cb;
    }
}
