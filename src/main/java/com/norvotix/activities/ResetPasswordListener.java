/*
 * Handles the reset-password reply from postResetPassword, and only while the weak reference still
 * holds the activity. After hiding progress it compares the reply, ignoring case. 100 shows the
 * reset-sent dialog, and closing that dialog runs dismissPasswordReset through
 * ResetPasswordDialogListener. 101, 103 and 105 show the wrong-credentials, unverified-account and
 * valid-email texts. Any other reply, 106 included, shows the connection message. The 100 dialog
 * is built on the activity itself; the others use the context from the weak reference.
 */
package com.norvotix.activities;

import android.content.Context;

import com.norvotix.utils.AppUtils;

import app.dialogs.MessageDialog;

import java.lang.ref.WeakReference;

import com.android.volley.Response;

import app.resources.ResourceIds4;

public class ResetPasswordListener implements Response.Listener<String> {
    public final AuthActivity authActivity;
    public final WeakReference contextRef;
    public final String email;

    public ResetPasswordListener(AuthActivity activity, WeakReference mWeakActivity, String str) {
        this.authActivity = activity;
        this.contextRef = mWeakActivity;
        this.email = str;
    }

    @Override
    public void onResponse(String resp) {
        handleResetResponse(resp);
    }

    public void handleResetResponse(String resp) {
        if (contextRef.get() != null) {
            authActivity.hideProgress();
            if (resp.equalsIgnoreCase("100")) {
                MessageDialog messageDialog = new MessageDialog();
                messageDialog.setCancelListener(new ResetPasswordDialogListener(this));
                messageDialog.showDialog(authActivity, authActivity.getString(ResourceIds4.password_reset_title), authActivity.getString(ResourceIds4.password_reset_message));
            } else if (resp.equalsIgnoreCase("101")) {
                AppUtils.showMessageDialog((Context) contextRef.get(), ((Context) contextRef.get()).getResources().getString(ResourceIds4.wrong_credentials));
            } else if (resp.equalsIgnoreCase("103")) {
                AppUtils.showMessageDialog((Context) contextRef.get(), ((Context) contextRef.get()).getResources().getString(ResourceIds4.unverified_account));
            } else if (resp.equalsIgnoreCase("105")) {
                AppUtils.showMessageDialog((Context) contextRef.get(), ((Context) contextRef.get()).getResources().getString(ResourceIds4.enter_valid_email_message));
            } else {
                AppUtils.showMessageDialog((Context) contextRef.get(), ((Context) contextRef.get()).getResources().getString(ResourceIds4.connection_time_out));
            }
        }
    }
}
