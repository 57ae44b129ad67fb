/*
 * Value object for one notification-centre entry. Everything is final except state, which setState
 * changes in place so a listed entry can be marked read without rebuilding it. The arrays are
 * stored as passed, not copied. The main action is always the last label: getMainButton takes the
 * last entry, and getSecondaryButton takes the first only when there are at least two.
 */
package messages;

/**
 * One entry of the in-app notification centre, as InAppNotifications.getNotifications builds it
 * from a Notifications row: the notification id and language it is stored under, the app
 * (course type or count) it was created with, its read state (0 when listed), the texts
 * (title, message, optional subtitle), the button labels (one or two; with two, [0] is the
 * secondary and [1] the main action), the video-tutorial entry it points to (or null), whether it
 * is a transient notice that goes away once acted on (InAppNotifications.isTransientType), the
 * creation time, and the extra data saved with it (or null).
 */
public class InAppMessage {

    public final int id;
    public final int language;
    public final int app;
    public int state;
    public final String title;
    public final String message;
    public final String subtitle;
    public final String[] buttons;
    /**
     * Stored as given and only handed back by getAdditionalParams; nothing in this class reads it.
     */
    public final String[] additionalParams;
    public final boolean isTransient;
    public final long time;
    public final String additionalData;

    public InAppMessage(int id, int language, int app, int state, String title, String message, String subtitle,
                        String[] buttons, String[] additionalParams, boolean isTransient, long time, String additionalData) {
        this.id = id;
        this.language = language;
        this.app = app;
        this.state = state;
        this.title = title;
        this.message = message;
        this.subtitle = subtitle;
        this.buttons = buttons;
        this.additionalParams = additionalParams;
        this.isTransient = isTransient;
        this.time = time;
        this.additionalData = additionalData;
    }

    public int getId() {
        return id;
    }

    public int getLanguage() {
        return language;
    }

    public int getApp() {
        return app;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String[] getButtons() {
        return buttons;
    }

    /** The main action's label: the last button. */
    public String getMainButton() {
        // Example: {"Later", "Open"} gives "Open", a single {"OK"} gives "OK", and a null or empty
        // array gives null.
        return buttons != null && buttons.length > 0 ? buttons[buttons.length - 1] : null;
    }

    /** The secondary button's label, when there are two. */
    public String getSecondaryButton() {
        // Example: {"OK"} gives null, {"Later", "Open"} gives "Later"; with three or more labels
        // only the first is returned.
        return buttons != null && buttons.length > 1 ? buttons[0] : null;
    }

    public String[] getAdditionalParams() {
        return additionalParams;
    }

    public boolean isTransient() {
        return isTransient;
    }

    public long getTime() {
        return time;
    }

    public String getAdditionalData() {
        return additionalData;
    }
}
