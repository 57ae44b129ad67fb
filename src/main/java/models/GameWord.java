/*
 * One word entry inside a GameItem, parcelled as two ints and a flag byte. id and type come from
 * the constructor, while completed starts false and changes only through setCompleted or direct
 * field access.
 */
package models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One word or phrase of a game session: its id, its course type (2 words, 3 phrases) and whether
 * the player has already finished it in this session.
 */
public class GameWord implements Parcelable {

    public int id;
    public int type;
    /**
     * Part of the parcel, so a word marked completed stays completed when the game screen is
     * recreated.
     */
    public boolean completed;

    public GameWord(int id, int type) {
        this.id = id;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public int getWordId() {
        return id;
    }

    public int getType() {
        return type;
    }

    /**
     * getAppId returns type, the same value as getType, just as getWordId returns id.
     */
    public int getAppId() {
        return type;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    protected GameWord(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        // Any non-zero byte reads back as true; writeToParcel only ever writes 1 or 0.
        completed = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeByte((byte) (completed ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GameWord> CREATOR = new Creator<GameWord>() {
        @Override
        public GameWord createFromParcel(Parcel in) {
            return new GameWord(in);
        }

        @Override
        public GameWord[] newArray(int size) {
            return new GameWord[size];
        }
    };
}
