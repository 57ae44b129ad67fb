/*
 * Immutable: the constructor sets every final field once, and the getters return the fields
 * unchanged.
 */
package wb;

/**
 * One alphabet progress node read from the cloud (v1/users/&lt;uid&gt;/cs/&lt;lang&gt;/1/sp/&lt;topic&gt;_&lt;subtopic&gt;),
 * as CourseSyncManager builds it: the progress of a topic's subtopic, the time stored with it
 * (DataTime: ld, else ed) and the node's edit time (ed, which pages the download).
 */
public class TopicProgress {
    public final int topicId;
    public final int subtopicId;
    public final float progress;
    public final long dataTime;
    public final long editTime;
    public final int changed;

    /**
     * Takes its arguments by position. dataTime and editTime are both longs, so passing them in
     * the wrong order still compiles. Nothing is checked, so progress may be any float.
     */
    public TopicProgress(int topicId, int subtopicId, float progress, long dataTime, long editTime, int changed) {
        this.topicId = topicId;
        this.subtopicId = subtopicId;
        this.progress = progress;
        this.dataTime = dataTime;
        this.editTime = editTime;
        this.changed = changed;
    }

    public int getTopicId() {
        return topicId;
    }

    public int getSubtopicId() {
        return subtopicId;
    }

    public float getProgress() {
        return progress;
    }

    public long getDataTime() {
        return dataTime;
    }

    public long getEditTime() {
        return editTime;
    }

    public int getChanged() {
        return changed;
    }
}
