/*
 * An immutable event whose two final fields are set once in the constructor, so every subscriber
 * sees the same type and position.
 */
package actions;

/**
 * Posted on the bus when a permission was granted: the type and the position of the page that
 * asked for it.
 */
public class PermissionGrantEvent {
    public final int type;
    public final int position;

    public PermissionGrantEvent(int type, int position) {
        this.type = type;
        this.position = position;
    }
}
