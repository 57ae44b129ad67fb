/*
 * Wraps the answer records as one Serializable value. The reference is final, but the list itself
 * stays mutable and is not copied.
 */
package models;

import java.io.Serializable;
import java.util.ArrayList;

/** The answer records of a game session, kept across recreation and passed to the end screen. */
public class ResultListSerializable implements Serializable {

    public final ArrayList<CycleRecord> list;

    public ResultListSerializable(ArrayList<CycleRecord> list) {
        this.list = list;
    }

    public ArrayList<CycleRecord> getList() {
        return list;
    }
}
