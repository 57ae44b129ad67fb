/*
 * An immutable bus message from a rules page: the type gives its meaning, position names the page
 * and enabled carries the new on/off state, all fixed when it is built.
 */
package app.events;

/**
 * Posted on the bus by a rules page; type 3 is the pronunciation explanation setting turned on
 * or off on the page at the given position.
 */
public class SpeechEvent {
    public final int type;
    public final int position;
    public final boolean enabled;

    public SpeechEvent(int type, int position, boolean enabled) {
        this.type = type;
        this.position = position;
        this.enabled = enabled;
    }

    public int getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
