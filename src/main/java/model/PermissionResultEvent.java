/*
 * An immutable value: both fields are final and set once, so subscribers read them directly.
 */
package model;

/**
 * Posted on the bus with the result of a permission request: the type and the request code.
 */
public class PermissionResultEvent {
    public final int type;
    public final int requestCode;

    public PermissionResultEvent(int type, int requestCode) {
        this.type = type;
        this.requestCode = requestCode;
    }
}
