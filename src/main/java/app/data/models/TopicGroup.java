/*
 * Serializable holder with public fields and getters only; getItemGroups returns the list itself,
 * so the caller shares it. Serializing a TopicGroup also serializes every ItemGroup in itemGroups,
 * so that only succeeds if ItemGroup is serializable too.
 */
package app.data.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One topic of a course with its translated name, icon and its subtopics (ItemGroup: subtopic id,
 * name and word ids), as ProgressTask.loadTopicsAndSubtopics builds it.
 */
public class TopicGroup implements Serializable {
    public int topicId;
    public String topicName;
    public int iconResId;
    public ArrayList<ItemGroup> itemGroups;

    public TopicGroup(int topicId, String topicName, int iconResId, ArrayList<ItemGroup> itemGroups) {
        this.topicId = topicId;
        this.topicName = topicName;
        this.iconResId = iconResId;
        this.itemGroups = itemGroups;
    }

    public int getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public int getIconResId() {
        return iconResId;
    }

    public ArrayList<ItemGroup> getItemGroups() {
        return itemGroups;
    }
}
