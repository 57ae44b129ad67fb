/*
 * Continues sendVerifyEmail once the forced ID token fetch completes. On success it builds a
 * VerifyEmailRequest for the verifyEmail path, wired to VerifyEmailResponseListener and
 * VerifyEmailErrorListener, and queues it only while the weak reference still holds the activity.
 * On failure it sends the email, showProgress and linkAccount to the crash reporter, hides
 * progress and shows the connection message. linkAccount carries the isChangeEmail flag from
 * sendVerifyEmail and later picks dialog type 3 or 1. The body kept here is read back by the
 * request.
 */
package com.norvotix.activities;

import android.content.Context;

import com.norvotix.utils.AppUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.lang.ref.WeakReference;

import crash.CrashReporter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Request;

import com.android.volley.toolbox.Volley;

import app.resources.ResourceIds4;

public class VerifyEmailListener implements OnCompleteListener {
    public final AuthActivity authActivity;
    public final WeakReference contextRef;
    public final boolean linkAccount;
    public final String body;
    public final String email;
    public final boolean showProgress;

    public VerifyEmailListener(AuthActivity activity, WeakReference mWeakActivity, boolean z, String json, String str, boolean b) {
        this.authActivity = activity;
        this.contextRef = mWeakActivity;
        this.linkAccount = z;
        this.body = json;
        this.email = str;
        this.showProgress = b;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            Request request = new VerifyEmailRequest(this, 1, System.getProperty("auth.functions.url", "https://auth-functions.example") + "/Register_Auth_Action/verifyEmail",
                    new VerifyEmailResponseListener(this),
                    new VerifyEmailErrorListener(this),
                    task
            );

            if (contextRef.get() != null) {
                RequestQueue requestQueue = Volley.newRequestQueue((Context) contextRef.get());
                // Same retry settings as the other auth requests: timeout 0 ms, one retry,
                // multiplier 1.0.
                request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
                requestQueue.add(request);
            }
        } else {
            CrashReporter.getInstance().logError("verifyEmail-fail:" + email + "-" + showProgress + "-" + linkAccount);
            authActivity.hideProgress();
            AppUtils.showMessageDialog((Context) contextRef.get(), authActivity.getResources().getString(ResourceIds4.connection_time_out));
        }
    }
}
