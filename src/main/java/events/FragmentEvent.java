/*
 * Immutable refresh event. Only type 4 is built with an app id and ids in practice; the shorter
 * constructors leave the id list null and the flag false.
 */
package events;

import java.util.ArrayList;

/**
 * Posted on the bus when fragments showing course or premium state must refresh (type 1), when
 * the course list changed (type 2), or when a dashboard app's topics were reloaded (type 4, with
 * the app id and the ids still pending).
 */
public class FragmentEvent {
    public final int type;
    public final int appId;
    public final boolean flag;
    /**
     * Null unless the four-argument constructor got a list; subscribers must check before
     * iterating.
     */
    public final ArrayList<Integer> ids;

    public FragmentEvent(int type) {
        this(type, 0, false, null);
    }

    public FragmentEvent(int type, int appId, boolean flag) {
        this(type, appId, flag, null);
    }

    public FragmentEvent(int type, int appId, boolean flag, ArrayList<Integer> ids) {
        this.type = type;
        this.appId = appId;
        this.flag = flag;
        this.ids = ids;
    }
}
