/*
 * The id, icon and label are final and set once; only checked can change, through setChecked, so a
 * list can flip a row's state in place while everything else stays fixed.
 */
package app.data.models;

/**
 * A row of a checkable list (CheckableListAdapter): an icon, a label, an id and whether it is
 * checked.
 */
public class ToggleItem {

    public final int id;
    public final int iconRes;
    public final String label;
    public boolean checked;

    public ToggleItem(int id, int iconRes, String label, boolean checked) {
        this.id = id;
        this.iconRes = iconRes;
        this.label = label;
        this.checked = checked;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
