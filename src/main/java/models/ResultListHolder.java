/*
 * Serializable wrapper that lets one list of result words travel as a single value. The list is
 * kept by reference, so later changes to it show through.
 */
package models;

import java.io.Serializable;
import java.util.ArrayList;

/** The correct or the wrong words of a finished game ("listCorrectWords", "listWrongWords"). */
public class ResultListHolder implements Serializable {

    public final ArrayList<ResultItem> list;

    public ResultListHolder(ArrayList<ResultItem> list) {
        this.list = list;
    }

    public ArrayList<ResultItem> getList() {
        return list;
    }
}
