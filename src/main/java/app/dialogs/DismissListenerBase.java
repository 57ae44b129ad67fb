/*
 * Abstract base that implements DismissListener and adds no members.
 */
package app.dialogs;

public abstract class DismissListenerBase implements DismissListener
{
}
