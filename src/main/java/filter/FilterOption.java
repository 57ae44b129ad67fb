/*
 * Immutable chip description, built either as text only or with a selected and deselected icon
 * pair chosen by state.
 */
package filter;

/**
 * A chip of the filter screen: its label, the id it stands for (level, topic, part of speech...)
 * and, for icon chips, the drawables for the selected and deselected state (-1 when none).
 */
public class FilterOption {

    public final int selectedIcon;
    public final int deselectedIcon;
    public final String label;
    public final int id;

    /**
     * For text-only chips both icon fields become -1, the marker for no drawable, so icon drawing
     * has to treat -1 as absent.
     */
    public FilterOption(String label, int id) {
        this(-1, -1, label, id);
    }

    public FilterOption(int selectedIcon, int deselectedIcon, String label, int id) {
        this.selectedIcon = selectedIcon;
        this.deselectedIcon = deselectedIcon;
        this.label = label;
        this.id = id;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }

    public int getDeselectedIcon() {
        return deselectedIcon;
    }

    public String getLabel() {
        return label;
    }

    public int getId() {
        return id;
    }
}
