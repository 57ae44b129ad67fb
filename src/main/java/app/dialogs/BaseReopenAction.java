/*
 * Abstract DismissCallback adding nothing, so subclasses still implement reopen().
 */
package app.dialogs;

public abstract class BaseReopenAction implements DismissCallback {}
