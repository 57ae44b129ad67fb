/*
 * When the reset-success dialog is closed, calls dismissPasswordReset with the address kept by
 * ResetPasswordListener.
 */
package com.norvotix.activities;

import app.dialogs.MessageDialog;

public class ResetPasswordDialogListener implements MessageDialog.CancelListener {
    public final ResetPasswordListener outer;

    public ResetPasswordDialogListener(ResetPasswordListener resetPasswordListener) {
        this.outer = resetPasswordListener;
    }

    @Override
    public void onCancel2() {
        outer.authActivity.dismissPasswordReset(outer.email);
    }
}
