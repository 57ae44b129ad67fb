package app.callbacks;

/**
 * Callback for a row action that depends on an access check.
 */
public interface RowActionListener {

    /**
     * Carries out the row action.
     *
     * @param accessType  result of the access check
     * @param onGranted   action to run once access is granted
     */
    void onRowAction(AccessRules.AccessType accessType, Runnable onGranted);
}
