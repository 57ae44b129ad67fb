/*
 * Parcelable wrapper of an untyped list. writeToParcel writes it with writeList, and the Parcel
 * constructor reads it back with readList into a fresh list.
 */
package phrases;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** Phrase data of the translate-choose game (306), handed to it as the "dataList" argument. */
public class PhraseDragList implements Parcelable {
    public final ArrayList list;

    public PhraseDragList(ArrayList list) {
        // A null list becomes an empty one, so getList never returns null from either constructor.
        this.list = list != null ? list : new ArrayList();
    }

    protected PhraseDragList(Parcel in) {
        list = new ArrayList();
        // Uses this class's loader to rebuild the elements, which must be of types writeList can
        // write.
        in.readList(list, PhraseDragList.class.getClassLoader());
    }

    public ArrayList getList() {
        return list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhraseDragList> CREATOR = new Creator<PhraseDragList>() {
        @Override
        public PhraseDragList createFromParcel(Parcel in) {
            return new PhraseDragList(in);
        }

        @Override
        public PhraseDragList[] newArray(int size) {
            return new PhraseDragList[size];
        }
    };
}
