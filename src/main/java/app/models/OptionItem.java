/*
 * Holds one sheet row as final fields. getCode, getAction and getId all return the same code.
 */
package app.models;

/**
 * A row of the favourite options sheet (GroupOptionsDialog / OptionAdapter): the option code the
 * dialog switches on, its icon, title and subtitle (null hides the subtitle).
 */
public class OptionItem {

    public final int code;
    public final int iconResId;
    public final String title;
    public final String subtitle;

    public OptionItem(int code, int iconResId, String title) {
        // Leaves the subtitle null, which the class comment says hides it.
        this(code, iconResId, title, null);
    }

    public OptionItem(int code, int iconResId, String title, String subtitle) {
        this.code = code;
        this.iconResId = iconResId;
        this.title = title;
        this.subtitle = subtitle;
    }

    public int getCode() {
        return code;
    }

    public int getAction() {
        return code;
    }

    public int getId() {
        return code;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
