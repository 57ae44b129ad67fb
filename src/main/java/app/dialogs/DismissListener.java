/*
 * Redeclaring onDismiss as abstract makes it the single method, so a lambda becomes onDismiss and
 * dismiss() reaches it.
 */
package app.dialogs;

/**
 * Single-method form of DismissCallback, written as a lambda (InfoDialog.createDismissListener).
 */
public interface DismissListener extends DismissCallback {

    @Override
    void onDismiss();
}
