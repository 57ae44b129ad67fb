/*
 * Immutable bus event addressed to one app id, carrying a type code and either an int value or a
 * boolean flag. Each public constructor sets only one of the two, so value is 0 in flag events and
 * flag is false in value events.
 */
package progress;

/**
 * Posted on the bus to the dashboard tabs; each tab handles only the events for its own app id.
 * Types: 101 reload, 102 an item's progress changed (value = its id), 103 post pending topics,
 * 104 show and 105 hide the cloud loading, 106 scroll to the top.
 */
public class ProgressEvent {
    public final int appId;
    public final int type;
    public final int value;
    public final boolean flag;

    public ProgressEvent(int appId, int type) {
        this(appId, type, 0, false);
    }

    public ProgressEvent(int appId, int type, int value) {
        this(appId, type, value, false);
    }

    public ProgressEvent(int appId, int type, boolean flag) {
        this(appId, type, 0, flag);
    }

    /**
     * Only this constructor sets both, and it is private, so no event carries both at once.
     */
    private ProgressEvent(int appId, int type, int value, boolean flag) {
        this.appId = appId;
        this.type = type;
        this.value = value;
        this.flag = flag;
    }

    public int getAppId() {
        return appId;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }
}
