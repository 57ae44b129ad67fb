/*
 * Continues requestChangeEmail once the forced ID token fetch completes. On success it builds a
 * ChangeEmailRequest for the changeEmail path, wired to ChangeEmailResponseListener and
 * ChangeEmailErrorListener, and queues it only while the weak reference still holds the activity.
 * The token task itself goes into the request so that it can read the token for its header. On
 * failure it hides progress and shows the connection message. The email and JSON body kept here
 * are read back by the request and the response listener through their outer field.
 */
package com.norvotix.activities;

import android.content.Context;

import com.norvotix.utils.AppUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.lang.ref.WeakReference;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Request;

import com.android.volley.toolbox.Volley;

import app.resources.ResourceIds4;

public class ChangeEmailListener implements OnCompleteListener {
    public final AuthActivity authActivity;
    public final WeakReference contextRef;
    public final String email;
    public final String body;

    public ChangeEmailListener(AuthActivity activity, WeakReference mWeakActivity, String str, String json) {
        this.authActivity = activity;
        this.contextRef = mWeakActivity;
        this.email = str;
        this.body = json;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            Request request = new ChangeEmailRequest(this, 1, System.getProperty("auth.functions.url", "https://auth-functions.example") + "/Register_Auth_Action/changeEmail",
                    new ChangeEmailResponseListener(this),
                    new ChangeEmailErrorListener(this),
                    task
            );

            if (contextRef.get() != null) {
                RequestQueue requestQueue = Volley.newRequestQueue((Context) contextRef.get());
                // Same retry settings as postResetPassword: timeout 0 ms, one retry, multiplier
                // 1.0.
                request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
                requestQueue.add(request);
            }
        } else {
            authActivity.hideProgress();
            AppUtils.showMessageDialog((Context) contextRef.get(), authActivity.getResources().getString(ResourceIds4.connection_time_out));
        }
    }
}
