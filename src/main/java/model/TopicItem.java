/*
 * Holds one topic card's data and its open or closed state, and can be parcelled with its
 * subtopics and progress nested inside. The dashboard changes the item in place through
 * setSubtopics, setExpanded and setBounds rather than building a new one. bounds is layout data
 * only: writeToParcel skips it, so a restored item comes back with bounds null until it is set
 * again.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One topic card of the dashboard: id, translated title, icon, progress, its subtopics (loaded
 * when the card is opened), the done/total counts and whether the card is expanded. Alphabet
 * courses pass an eighth flag that picks the rules or letters layout (isRules).
 */
public class TopicItem implements Parcelable {

    public int id;
    public String title;
    public int iconRes;
    public ProgressRange progress;
    /**
     * Filled when the card is opened; a null list written by writeTypedList comes back null from
     * createTypedArrayList.
     */
    public ArrayList<SubtopicItem> subtopics;
    public int[] counts;
    public boolean expanded;
    public boolean rules;
    /**
     * Not part of the parcel, so it has to be set again after the item is restored.
     */
    public Bounds bounds;

    /**
     * Passes rules as false, for courses that do not need the choice between the rules and letters
     * layouts.
     */
    public TopicItem(int id, String title, int iconRes, ProgressRange progress, ArrayList<SubtopicItem> subtopics, int[] counts, boolean expanded) {
        this(id, title, iconRes, progress, subtopics, counts, expanded, false);
    }

    public TopicItem(int id, String title, int iconRes, ProgressRange progress, ArrayList<SubtopicItem> subtopics, int[] counts, boolean expanded, boolean rules) {
        this.id = id;
        this.title = title;
        this.iconRes = iconRes;
        this.progress = progress;
        this.subtopics = subtopics;
        this.counts = counts;
        this.expanded = expanded;
        this.rules = rules;
    }

    public int getId() {
        return id;
    }

    /** Topics are ordered by their id in the course, so the id is the order compared on rebuilds. */
    public int getOrder() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public ProgressRange getProgress() {
        return progress;
    }

    public ArrayList<SubtopicItem> getSubtopics() {
        return subtopics;
    }

    public void setSubtopics(ArrayList<SubtopicItem> subtopics) {
        this.subtopics = subtopics;
    }

    public int[] getCounts() {
        return counts;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isRules() {
        return rules;
    }

    public Bounds getBounds() {
        return bounds;
    }

    public void setBounds(Bounds bounds) {
        this.bounds = bounds;
    }

    /**
     * Where the topic card lies on the dashboard: its top and the start and end of its highlighted
     * part, first as offsets from the top and then, once placed, as absolute positions.
     */
    public static class Bounds {
        public float top;
        public float startOffset;
        public float endOffset;
        public float start;
        public float end;

        /**
         * start and end stay 0 until setStart and setEnd store the placed positions, so reading
         * them any earlier gives 0.
         */
        public Bounds(float top, float startOffset, float endOffset) {
            this.top = top;
            this.startOffset = startOffset;
            this.endOffset = endOffset;
        }

        public float getTop() {
            return top;
        }

        /**
         * The offsets have no setters, so only top, start and end change after construction.
         */
        public void setTop(float top) {
            this.top = top;
        }

        public float getStartOffset() {
            return startOffset;
        }

        public float getEndOffset() {
            return endOffset;
        }

        public float getStart() {
            return start;
        }

        public void setStart(float start) {
            this.start = start;
        }

        public float getEnd() {
            return end;
        }

        public void setEnd(float end) {
            this.end = end;
        }
    }

    /**
     * Mirrors writeToParcel field by field: an int, a string, an int, the nested ProgressRange,
     * the typed subtopic list, an int array, then two flag bytes. Any new parcelled field must be
     * added at the same position in both methods.
     */
    protected TopicItem(Parcel in) {
        id = in.readInt();
        title = in.readString();
        iconRes = in.readInt();
        progress = in.readParcelable(ProgressRange.class.getClassLoader());
        // Rebuilds each SubtopicItem through its CREATOR, which in turn unparcels its own
        // ProgressRange.
        subtopics = in.createTypedArrayList(SubtopicItem.CREATOR);
        counts = in.createIntArray();
        expanded = in.readByte() != 0;
        rules = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeInt(iconRes);
        dest.writeParcelable(progress, flags);
        // Writes a count followed by each subtopic's own writeToParcel, so the list can be read
        // back through CREATOR without a class loader.
        dest.writeTypedList(subtopics);
        dest.writeIntArray(counts);
        dest.writeByte((byte) (expanded ? 1 : 0));
        dest.writeByte((byte) (rules ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TopicItem> CREATOR = new Creator<TopicItem>() {
        @Override
        public TopicItem createFromParcel(Parcel in) {
            return new TopicItem(in);
        }

        @Override
        public TopicItem[] newArray(int size) {
            return new TopicItem[size];
        }
    };
}
