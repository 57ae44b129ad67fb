/*
 * Mutable section holder; setExpanded toggles the section in place. getSubtopics hands out the
 * list itself, so changes made to its rows or to the list show in the section.
 */
package app.data.models;

import java.util.ArrayList;

/**
 * One section of the review screen: its id (1 language descriptor, 2 language, 3 alphabet), title,
 * icon, whether it is expanded, and its rows.
 */
public class Topic {
    public int appId;
    public String title;
    public int iconRes;
    public boolean expanded;
    /**
     * The rows of the section: whatever list the caller passed in, including null.
     */
    public ArrayList<Subtopic> subtopics;

    public Topic(int appId, String title, int iconRes, boolean expanded, ArrayList<Subtopic> subtopics) {
        this.appId = appId;
        this.title = title;
        this.iconRes = iconRes;
        this.expanded = expanded;
        this.subtopics = subtopics;
    }

    public int getAppId() {
        return appId;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public ArrayList<Subtopic> getSubtopics() {
        return subtopics;
    }
}
