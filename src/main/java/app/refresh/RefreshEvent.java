/*
 * An immutable bus message carrying only its type, which can be read from the field or through
 * getType.
 */
package app.refresh;

/**
 * Posted on the bus to make a screen refresh; type 2 reloads the course list.
 */
public class RefreshEvent {
    public final int type;

    public RefreshEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
