/*
 * Plain holder of five mutable limits: the no-argument constructor keeps the field defaults, the
 * other replaces all five without checking them.
 */
package app.config;

/**
 * Limits of the favourite lists and search selection, from the remote config
 * (ConfigLoader.load / loadConfig); a new TipInfo holds the local defaults.
 */
public class TipInfo {

    /** Most items that may be picked in search to add to a list. */
    public int maxSelection = 50;
    /** Deepest group level a new group may be made at. */
    public int maxLevel = 3;
    /** Words and phrases per practice session of a list. */
    public int itemLimit = 20;
    /** Deepest favourites screen that still offers practice. */
    public int lastFragment = 3;
    /** Most items a list may hold. */
    public int totalCount = 500;

    public TipInfo() {
    }

    /**
     * All five parameters are ints, so arguments must follow this exact order to land in the right
     * fields.
     */
    public TipInfo(int maxSelection, int maxLevel, int itemLimit, int lastFragment, int totalCount) {
        this.maxSelection = maxSelection;
        this.maxLevel = maxLevel;
        this.itemLimit = itemLimit;
        this.lastFragment = lastFragment;
        this.totalCount = totalCount;
    }
}
