/*
 * Hides progress and passes the verify-email reply to handleServerResponse while the activity is
 * reachable. linkAccount true gives type 3, the confirmation-sent dialog; false gives type 1,
 * whose dialog starts doSignInJob when it is closed.
 */
package com.norvotix.activities;

import android.content.Context;

import com.android.volley.Response;

public class VerifyEmailResponseListener implements Response.Listener<String> {
    public final VerifyEmailListener outer;

    public VerifyEmailResponseListener(VerifyEmailListener verifyEmailListener) {
        this.outer = verifyEmailListener;
    }

    @Override
    public void onResponse(String resp) {
        handleVerifyResponse(resp);
    }

    public void handleVerifyResponse(String resp) {
        if (outer.contextRef.get() != null) {
            outer.authActivity.hideProgress();
            outer.authActivity.handleServerResponse((Context) outer.contextRef.get(), resp, outer.linkAccount ? 3 : 1);
        }
    }
}
