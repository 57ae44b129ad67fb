/*
 * Wraps a TopicItem list so it can travel in a Parcel; the list is written and read as a typed
 * list through TopicItem.CREATOR.
 */
package dashdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import model.TopicItem;

/**
 * The dashboard's topic list as passed to the game screen under "wpDashboardListData" (and saved
 * there across recreation), so the game can move on to the next unfinished subtopic.
 */
public class DashboardListData implements Parcelable {

    public final ArrayList<TopicItem> list;

    public DashboardListData(ArrayList<TopicItem> list) {
        this.list = list;
    }

    public ArrayList<TopicItem> getList() {
        return list;
    }

    /**
     * Reads exactly what writeToParcel wrote; changing one side without the other breaks
     * restoring. A null list written as null comes back null.
     */
    protected DashboardListData(Parcel in) {
        list = in.createTypedArrayList(TopicItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no flags.
        return 0;
    }

    public static final Creator<DashboardListData> CREATOR = new Creator<DashboardListData>() {
        @Override
        public DashboardListData createFromParcel(Parcel in) {
            return new DashboardListData(in);
        }

        @Override
        public DashboardListData[] newArray(int size) {
            return new DashboardListData[size];
        }
    };
}
