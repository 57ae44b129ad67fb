/*
 * Handles a failed verify-email POST by hiding the activity's progress and showing the connection
 * message in whatever context the weak reference still holds.
 */
package com.norvotix.activities;

import android.content.Context;

import com.norvotix.utils.AppUtils;

import com.android.volley.VolleyError;
import com.android.volley.Response;

import app.resources.ResourceIds4;

public class VerifyEmailErrorListener implements Response.ErrorListener {
    public final VerifyEmailListener outer;

    public VerifyEmailErrorListener(VerifyEmailListener verifyEmailListener) {
        this.outer = verifyEmailListener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        outer.authActivity.hideProgress();
        AppUtils.showMessageDialog((Context) outer.contextRef.get(), outer.authActivity.getResources().getString(ResourceIds4.connection_time_out));
    }
}
