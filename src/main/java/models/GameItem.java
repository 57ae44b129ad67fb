/*
 * Describes one game of a session and can be parcelled, with its word list nested through
 * GameWord's own Parcelable. writeToParcel writes three ints, the title and the typed word list,
 * and the Parcel constructor reads them back in that same order, so the two must change together.
 */
package models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One game of a session: the course type, the game (screen) id, the circle it belongs to, its
 * title and the words it is played over.
 */
public class GameItem implements Parcelable {

    public int appId;
    public int gameId;
    public int circleGameId;
    public String title;
    /**
     * Kept as passed, not copied, so calling setCompleted on a word reached through this list also
     * changes the caller's object.
     */
    public ArrayList<GameWord> words;

    public GameItem(int appId, int gameId, int circleGameId, String title, ArrayList<GameWord> words) {
        this.appId = appId;
        this.gameId = gameId;
        this.circleGameId = circleGameId;
        this.title = title;
        this.words = words;
    }

    public int getAppId() {
        return appId;
    }

    public int getGameId() {
        return gameId;
    }

    public int getCircleGameId() {
        return circleGameId;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<GameWord> getWords() {
        return words;
    }

    protected GameItem(Parcel in) {
        appId = in.readInt();
        gameId = in.readInt();
        circleGameId = in.readInt();
        title = in.readString();
        // Uses GameWord.CREATOR, so each word's completed flag survives the round trip along with
        // its id and type.
        words = in.createTypedArrayList(GameWord.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appId);
        dest.writeInt(gameId);
        dest.writeInt(circleGameId);
        dest.writeString(title);
        dest.writeTypedList(words);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GameItem> CREATOR = new Creator<GameItem>() {
        @Override
        public GameItem createFromParcel(Parcel in) {
            return new GameItem(in);
        }

        @Override
        public GameItem[] newArray(int size) {
            return new GameItem[size];
        }
    };
}
