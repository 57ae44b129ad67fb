/*
 * An immutable message for the event bus. Each public constructor passes to the private one and
 * fills the fields it does not take with 0 or null, so a receiver reads the type first and then
 * only the fields that type fills.
 */
package app.events;

import android.view.View;

/**
 * Posted on the bus by the game screens to the game activity and the end screens. The type is
 * the last constructor argument: 1 a finished screen (value = its result code), 2 show the
 * keyboard for the edit text, 3 hide the keyboard, 4 continue from an end screen, 5 close.
 */
public class GameEvent {
    public final int type;
    public final int value;
    public final int appId;
    public final View view;

    public GameEvent(int type) {
        // Events made from a type alone carry 0 as appId and value, and no view.
        this(0, 0, type, null);
    }

    public GameEvent(int value, int type) {
        this(0, value, type, null);
    }

    public GameEvent(int appId, int value, int type) {
        this(appId, value, type, null);
    }

    /**
     * With a view the type comes first, unlike the numeric constructors; e.g. new GameEvent(2,
     * editText).
     */
    public GameEvent(int type, View view) {
        this(0, 0, type, view);
    }

    private GameEvent(int appId, int value, int type, View view) {
        this.appId = appId;
        this.value = value;
        this.type = type;
        this.view = view;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    /** The edit text posted with type 2, as the type the receiver asks for. */
    @SuppressWarnings("unchecked")
    public <T extends View> T getEditText() {
        // The cast is unchecked, so asking for the wrong View subclass fails with a
        // ClassCastException where the caller assigns the result; an event with no view gives
        // null.
        return (T) view;
    }
}
