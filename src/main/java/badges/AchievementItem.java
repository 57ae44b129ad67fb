/*
 * An immutable value that AchievementsAdapter reads through its getters. The two-argument
 * constructor makes an item that is not highlighted, so only items built with true get the
 * stronger look.
 */
package badges;

/**
 * One badge of the onboarding achievements step: its icon and name. The highlighted one (the last
 * of the set) is drawn stronger than the others.
 */
public class AchievementItem {

    public final int iconRes;
    public final String title;
    public final boolean highlighted;

    public AchievementItem(int iconRes, String title) {
        this(iconRes, title, false);
    }

    public AchievementItem(int iconRes, String title, boolean highlighted) {
        this.iconRes = iconRes;
        this.title = title;
        this.highlighted = highlighted;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHighlighted() {
        return highlighted;
    }
}
