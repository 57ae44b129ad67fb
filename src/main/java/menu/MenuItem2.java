/*
 * Mutable data row for menu adapters; the constructors differ only in defaults, leaving
 * description null and selected false unless given. secondaryId starts equal to id. details stays
 * null and detailsId 0 until the public fields are assigned directly, since they have no setters.
 */
package menu;

/**
 * One row of a menu list (ItemAdapter): its id, view type (1 plain row, 2 switch row, 3 choice),
 * title, optional description, icon and whether it is selected. details, detailsId and secondaryId
 * are the optional extra link of a row and the id reported in the right-to-left layout.
 */
public class MenuItem2 {
    public int id;
    public int viewType;
    public String title;
    public String description;
    public int iconRes;
    public boolean selected;
    public String details;
    public int detailsId;
    public int secondaryId;

    public MenuItem2(int id, int viewType, String title, int iconRes) {
        this(id, viewType, title, null, iconRes, false);
    }

    public MenuItem2(int id, int viewType, String title, int iconRes, boolean selected) {
        this(id, viewType, title, null, iconRes, selected);
    }

    public MenuItem2(int id, int viewType, String title, String description, int iconRes, boolean selected) {
        this.id = id;
        this.viewType = viewType;
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
        this.selected = selected;
        // Copying id here means a row that never sets secondaryId reports the same id in both
        // layout directions.
        this.secondaryId = id;
    }

    public int getId() {
        return id;
    }

    public int getViewType() {
        return viewType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Lets an adapter toggle selection on the existing row object instead of building a new one.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDetails() {
        return details;
    }

    public int getDetailsId() {
        return detailsId;
    }

    public int getSecondaryId() {
        return secondaryId;
    }
}
