/*
 * Handles a failed change-email POST by hiding the activity's progress and showing the connection
 * message in whatever context the weak reference still holds.
 */
package com.norvotix.activities;

import android.content.Context;

import com.norvotix.utils.AppUtils;

import com.android.volley.VolleyError;
import com.android.volley.Response;

import app.resources.ResourceIds4;

public class ChangeEmailErrorListener implements Response.ErrorListener {
    public final ChangeEmailListener outer;

    public ChangeEmailErrorListener(ChangeEmailListener changeEmailListener) {
        this.outer = changeEmailListener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        outer.authActivity.hideProgress();
        AppUtils.showMessageDialog((Context) outer.contextRef.get(), outer.authActivity.getResources().getString(ResourceIds4.connection_time_out));
    }
}
