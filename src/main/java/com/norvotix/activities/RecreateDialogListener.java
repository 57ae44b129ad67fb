/*
 * Buttons of showAutoSignInDialog: confirm runs applyLoginState with the purchase flag kept in
 * loggedIn, and cancel does nothing. Both return false.
 */
package com.norvotix.activities;

import app.dialogs.ActionDialog;

public class RecreateDialogListener implements ActionDialog.ActionListener {
    public final AuthActivity authActivity;
    public final boolean loggedIn;

    public RecreateDialogListener(AuthActivity activity, boolean z) {
        this.authActivity = activity;
        this.loggedIn = z;
    }

    @Override
    public boolean onConfirm() {
        authActivity.applyLoginState(loggedIn);
        return false;
    }

    @Override
    public boolean onCancel() {
        return false;
    }
}
