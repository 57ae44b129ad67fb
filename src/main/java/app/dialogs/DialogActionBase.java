package app.dialogs;

/**
 * Abstract base for dialog dismiss callbacks.
 */
public abstract class DialogActionBase implements DismissCallback {

}
