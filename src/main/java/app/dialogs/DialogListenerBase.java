package app.dialogs;

/**
 * Abstract base for dialog dismiss callbacks.
 */
public abstract class DialogListenerBase implements DismissCallback {

}
