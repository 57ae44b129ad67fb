/*
 * Carries one fixed int state code from the poster to bus subscribers.
 */
package app.integrity;

/**
 * Posted on the bus when the audio state changes (1 = playback finished).
 */
public class AudioStateEvent {
    public final int state;

    public AudioStateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
