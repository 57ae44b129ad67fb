/*
 * Maps the integer access states kept by AccessChecker onto an enum, so course rows can switch on
 * a named access type and turn it back into the stored number.
 */
package app.callbacks;

import app.dashboard4.AccessChecker;

/**
 * Access rules of course rows: the result of an access check, as the states AccessChecker keeps
 * for a level or item.
 */
public class AccessRules {

    public enum AccessType {
        /** Available but not chosen (AccessChecker.STATE_AVAILABLE). */
        AVAILABLE(AccessChecker.STATE_AVAILABLE),
        /** Chosen and ready (AccessChecker.STATE_READY). */
        READY(AccessChecker.STATE_READY),
        /** Locked, not paid (AccessChecker.STATE_LOCKED). */
        LOCKED(AccessChecker.STATE_LOCKED),
        /** Chosen, its files still to be downloaded (AccessChecker.STATE_DOWNLOAD). */
        DOWNLOAD(AccessChecker.STATE_DOWNLOAD);

        public final int state;

        AccessType(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }

        /** The access type of an AccessChecker state; an unknown state counts as locked. */
        public static AccessType fromState(int state) {
            // Linear scan over the constants; the first one with the same state wins, so two
            // constants sharing one AccessChecker value would resolve to the earlier one.
            for (AccessType type : values()) {
                if (type.state == state) return type;
            }
            return LOCKED;
        }
    }
}
