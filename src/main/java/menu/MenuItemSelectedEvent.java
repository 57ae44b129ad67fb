/*
 * Immutable bus message; the three-argument constructor sets extra to -1. MenuFragment reads
 * screenId for routing, action as the target screen or CLOSE, and value as that screen's action.
 */
package menu;

/**
 * Posted on the bus when an item of a menu screen is chosen: the screen (session) id, the item or
 * action, and the extra values the screen passes (-1 when none).
 */
public class MenuItemSelectedEvent {
    public final long screenId;
    public final int action;
    public final int value;
    public final int extra;

    public MenuItemSelectedEvent(long screenId, int action, int value) {
        this(screenId, action, value, -1);
    }

    public MenuItemSelectedEvent(long screenId, int action, int value, int extra) {
        this.screenId = screenId;
        this.action = action;
        this.value = value;
        this.extra = extra;
    }
}
