/*
 * Receives the change-email reply while the activity is still reachable. It hides progress, stores
 * the new address in preferences only when the reply is 100, and then lets handleServerResponse
 * show the type 2 dialog. A reply that arrives after the activity is gone is dropped.
 */
package com.norvotix.activities;

import android.content.Context;

import com.norvotix.utils.AppPreferences;

import com.android.volley.Response;

public class ChangeEmailResponseListener implements Response.Listener<String> {
    public final ChangeEmailListener outer;

    public ChangeEmailResponseListener(ChangeEmailListener changeEmailListener) {
        this.outer = changeEmailListener;
    }

    @Override
    public void onResponse(String resp) {
        handleChangeEmailResponse(resp);
    }

    public void handleChangeEmailResponse(String resp) {
        if (outer.contextRef.get() != null) {
            outer.authActivity.hideProgress();
            if (resp.equalsIgnoreCase("100")) {
                AppPreferences.setUserMail((Context) outer.contextRef.get(), outer.email);
            }
            outer.authActivity.handleServerResponse((Context) outer.contextRef.get(), resp, 2);
        }
    }
}
