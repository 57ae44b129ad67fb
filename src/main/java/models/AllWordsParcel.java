/*
 * Wraps a single untyped list so the whole word list can travel as one Parcelable extra; the list
 * is stored and returned as the same object, not copied.
 */
package models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** Every word loaded for a game (WordsLoadEvent.getAllWords), passed to it as "allListWords". */
public class AllWordsParcel implements Parcelable {

    public final ArrayList list;

    public AllWordsParcel(ArrayList list) {
        this.list = list;
    }

    public ArrayList getList() {
        return list;
    }

    protected AllWordsParcel(Parcel in) {
        // readArrayList needs a class loader to rebuild Parcelable elements; this one uses this
        // class's own loader, and the elements come back in the order writeList wrote them.
        list = in.readArrayList(AllWordsParcel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AllWordsParcel> CREATOR = new Creator<AllWordsParcel>() {
        @Override
        public AllWordsParcel createFromParcel(Parcel in) {
            return new AllWordsParcel(in);
        }

        @Override
        public AllWordsParcel[] newArray(int size) {
            return new AllWordsParcel[size];
        }
    };
}
