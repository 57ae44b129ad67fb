/*
 * count is a float, and idList is never null: a null list is stored as the empty string.
 */
package app.learning;

/**
 * Ids of the word (or phrase) presentations of a selection, as AppUtils.queryTranslationIds
 * returns them: how many there are and the comma-separated list used in SQL "in (...)".
 */
public class WordSet {

    public final float count;
    public final String idList;

    public WordSet(float count, String idList) {
        this.count = count;
        this.idList = idList != null ? idList : "";
    }

    public float getCount() {
        return count;
    }

    public String getIdList() {
        return idList;
    }
}
