/*
 * Carries only an int type code, fixed when the event is built and read back through getType.
 */
package app.ui.settings;

/**
 * Posted on the bus by the settings screens: 1 when a sub-screen's view is gone, 2 when the
 * settings screen removed itself.
 */
public class NavigationEvent {
    public final int type;

    public NavigationEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
