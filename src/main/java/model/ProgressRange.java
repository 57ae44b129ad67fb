/*
 * Holds three pairs of start and end values for animating progress bars, and can be parcelled so a
 * screen can keep or pass them on. The fields are plain public floats set by one of three
 * constructors; the parcel form writes and reads all six floats in one fixed order.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mastered, practiced and known progress of a dashboard topic or subtopic, each with the value the
 * bar starts from (the cached one) and the value it animates to. The two-value form sets only
 * mastered; the no-argument form is all zero, so every bar animates from nothing.
 */
public class ProgressRange implements Parcelable {

    /**
     * Each value and its From partner form one pair: the bar animates from the From value to the
     * plain one, so equal values mean no visible movement.
     */
    public float masteredFrom;
    public float mastered;
    public float practicedFrom;
    public float practiced;
    public float knownFrom;
    public float known;

    public ProgressRange() {
    }

    /**
     * Leaves the practiced and known pairs at 0, so those bars stay empty; for example,
     * ProgressRange(0.2f, 0.5f) moves only the mastered bar, from 0.2 to 0.5.
     */
    public ProgressRange(float masteredFrom, float mastered) {
        this.masteredFrom = masteredFrom;
        this.mastered = mastered;
    }

    public ProgressRange(float masteredFrom, float mastered, float practicedFrom, float practiced, float knownFrom, float known) {
        this.masteredFrom = masteredFrom;
        this.mastered = mastered;
        this.practicedFrom = practicedFrom;
        this.practiced = practiced;
        this.knownFrom = knownFrom;
        this.known = known;
    }

    public float getMasteredFrom() {
        return masteredFrom;
    }

    public float getMastered() {
        return mastered;
    }

    public float getPracticedFrom() {
        return practicedFrom;
    }

    public float getPracticed() {
        return practiced;
    }

    public float getKnownFrom() {
        return knownFrom;
    }

    public float getKnown() {
        return known;
    }

    /**
     * getLearnedRatio and getReviewedRatio are aliases for the target mastered and known values,
     * not for their starting points.
     */
    public float getLearnedRatio() {
        return mastered;
    }

    public float getReviewedRatio() {
        return known;
    }

    /**
     * Reads the six floats back in the same order writeToParcel wrote them, pair by pair.
     */
    protected ProgressRange(Parcel in) {
        masteredFrom = in.readFloat();
        mastered = in.readFloat();
        practicedFrom = in.readFloat();
        practiced = in.readFloat();
        knownFrom = in.readFloat();
        known = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(masteredFrom);
        dest.writeFloat(mastered);
        dest.writeFloat(practicedFrom);
        dest.writeFloat(practiced);
        dest.writeFloat(knownFrom);
        dest.writeFloat(known);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProgressRange> CREATOR = new Creator<ProgressRange>() {
        @Override
        public ProgressRange createFromParcel(Parcel in) {
            return new ProgressRange(in);
        }

        @Override
        public ProgressRange[] newArray(int size) {
            return new ProgressRange[size];
        }
    };
}
