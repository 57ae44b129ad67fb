/*
 * Parcelable wrapper that lets the session's word list go into a Bundle or Intent as one value.
 * writeToParcel writes the words as a typed list, and the Parcel constructor reads them back with
 * GameWord.CREATOR. Both sides must therefore keep the same element type and order.
 */
package models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The words of a game session as passed to a game screen ("ListWords") or kept across recreation
 * ("listWordsID").
 */
public class WordListParcel implements Parcelable {

    public final ArrayList<GameWord> words;

    public WordListParcel(ArrayList<GameWord> words) {
        this.words = words;
    }

    public ArrayList<GameWord> getWords() {
        return words;
    }

    /**
     * getWords, getList and getIds all return the same list, so callers under any of the three
     * names share and can change it.
     */
    public ArrayList<GameWord> getList() {
        return words;
    }

    public ArrayList<GameWord> getIds() {
        return words;
    }

    protected WordListParcel(Parcel in) {
        words = in.createTypedArrayList(GameWord.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(words);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WordListParcel> CREATOR = new Creator<WordListParcel>() {
        @Override
        public WordListParcel createFromParcel(Parcel in) {
            return new WordListParcel(in);
        }

        @Override
        public WordListParcel[] newArray(int size) {
            return new WordListParcel[size];
        }
    };
}
