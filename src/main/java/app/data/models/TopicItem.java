/*
 * Public fields and getters, with setSelected as the one setter, so a list can flip the choice on
 * the object it holds while the ids and names stay as they were built. It is Serializable over all
 * five fields, which are primitives or Strings.
 */
package app.data.models;

import java.io.Serializable;

/**
 * One learned alphabet unit (a subtopic with progress) for the review lists: the section (topic)
 * and unit (subtopic) ids from Media, its two name parts, and whether it is selected.
 */
public class TopicItem implements Serializable {
    public int sectionId;
    public int unitId;
    public String title;
    public String subtitle;
    public boolean selected;

    public TopicItem(int sectionId, int unitId, String title, String subtitle, boolean selected) {
        this.sectionId = sectionId;
        this.unitId = unitId;
        this.title = title;
        this.subtitle = subtitle;
        this.selected = selected;
    }

    public int getSectionId() {
        return sectionId;
    }

    public int getUnitId() {
        return unitId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
