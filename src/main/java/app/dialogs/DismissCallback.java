/*
 * Each default delegates to the next and the chain ends in an empty recreate. Calling dismiss on a
 * task that overrides none of them does nothing, and overriding an earlier method cuts the chain
 * off at that point.
 */
package app.dialogs;

/**
 * Task a dialog hands to PromoManager, which runs it through dismiss() when the tracked dialog has
 * to be closed or rebuilt. The dialogs name their one method dismiss, onDismiss, reopen or
 * recreate; each name falls through to the next, so whichever one a task overrides is what runs.
 */
public interface DismissCallback {

    default void dismiss() {
        onDismiss();
    }

    default void onDismiss() {
        reopen();
    }

    default void reopen() {
        recreate();
    }

    default void recreate() {
    }
}
