/*
 * An immutable value of a change type and an on/off flag. What each type code means is decided by
 * the code that posts and reads it.
 */
package app.sound;

/**
 * Posted on the bus to change sound playback: the type of change and whether it is on.
 */
public class SoundEvent {
    public final int type;
    public final boolean enabled;

    public SoundEvent(int type, boolean enabled) {
        this.type = type;
        this.enabled = enabled;
    }
}
