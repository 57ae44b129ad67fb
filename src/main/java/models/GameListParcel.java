/*
 * Wraps the session's game list in one Parcelable, so saving it writes every GameItem, and through
 * them every GameWord, as one typed list.
 */
package models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** The games of a session, kept across recreation of the game screen ("listGames"). */
public class GameListParcel implements Parcelable {

    public final ArrayList<GameItem> list;

    public GameListParcel(ArrayList<GameItem> list) {
        this.list = list;
    }

    public ArrayList<GameItem> getList() {
        return list;
    }

    protected GameListParcel(Parcel in) {
        // Reads the list back in order through GameItem.CREATOR; a null list written by
        // writeTypedList comes back as null, not as an empty list.
        list = in.createTypedArrayList(GameItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GameListParcel> CREATOR = new Creator<GameListParcel>() {
        @Override
        public GameListParcel createFromParcel(Parcel in) {
            return new GameListParcel(in);
        }

        @Override
        public GameListParcel[] newArray(int size) {
            return new GameListParcel[size];
        }
    };
}
