/*
 * An immutable event carrying a single int type, set once in the constructor.
 */
package actions;

/**
 * Posted on the bus when the back key is pressed in a game screen.
 */
public class BackKeyEvent {
    public final int type;

    public BackKeyEvent(int type) {
        this.type = type;
    }
}
