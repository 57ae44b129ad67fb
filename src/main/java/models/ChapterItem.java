/*
 * A list row whose id, topic and description are fixed at construction; the selected flag is its
 * only changeable state.
 */
package models;

/**
 * A selectable chapter row of the topic review (ChapterListAdapter): its id, topic title and the
 * chapter's description.
 */
public class ChapterItem {

    public final int id;
    public final String topic;
    public final String description;
    /**
     * Left mutable so the row can be toggled in place through setSelected without rebuilding the
     * item.
     */
    public boolean selected;

    public ChapterItem(int id, String topic, String description, boolean selected) {
        this.id = id;
        this.topic = topic;
        this.description = description;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getTopic() {
        return topic;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
