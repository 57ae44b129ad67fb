/*
 * Carries one subtopic row with its progress and lock state, and can be parcelled along with its
 * parent topic. The progress object is nested through its own Parcelable and counts travels as an
 * int array. writeToParcel and the Parcel constructor must keep the same field order, since the
 * parcel is read back by position.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One subtopic row of a dashboard topic. groups is the group label of the subtopic: a locked
 * subtopic with a non-empty one asks to unlock the group instead of the single subtopic. counts
 * holds the done and total numbers shown on the card.
 */
public class SubtopicItem implements Parcelable {

    public int id;
    public String title;
    public String groups;
    public ProgressRange progress;
    /**
     * Stored as passed in, not copied, so later writes to the caller's array show up in this row.
     */
    public int[] counts;
    public boolean locked;

    /**
     * A row built with this form is unlocked; only the six-argument form can create it locked.
     */
    public SubtopicItem(int id, String title, String groups, ProgressRange progress, int[] counts) {
        this(id, title, groups, progress, counts, false);
    }

    public SubtopicItem(int id, String title, String groups, ProgressRange progress, int[] counts, boolean locked) {
        this.id = id;
        this.title = title;
        this.groups = groups;
        this.progress = progress;
        this.counts = counts;
        this.locked = locked;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getGroups() {
        return groups;
    }

    public ProgressRange getProgress() {
        return progress;
    }

    public int[] getCounts() {
        return counts;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    protected SubtopicItem(Parcel in) {
        id = in.readInt();
        title = in.readString();
        groups = in.readString();
        // Passes ProgressRange's class loader so the nested object's class can be found when it is
        // unparcelled.
        progress = in.readParcelable(ProgressRange.class.getClassLoader());
        counts = in.createIntArray();
        // A boolean travels through the parcel as a byte: 1 for locked, 0 otherwise, and any
        // non-zero byte reads back as true.
        locked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(groups);
        dest.writeParcelable(progress, flags);
        dest.writeIntArray(counts);
        dest.writeByte((byte) (locked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubtopicItem> CREATOR = new Creator<SubtopicItem>() {
        @Override
        public SubtopicItem createFromParcel(Parcel in) {
            return new SubtopicItem(in);
        }

        @Override
        public SubtopicItem[] newArray(int size) {
            return new SubtopicItem[size];
        }
    };
}
