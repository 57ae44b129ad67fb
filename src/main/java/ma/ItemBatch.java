/*
 * Groups the rows of one downloaded list with their target table and language, so they can be
 * written in one call. The constructor swaps a null row list for an empty one, so getItems() never
 * returns null and a batch with no rows is still a valid batch.
 */
package ma;

import java.util.ArrayList;

/**
 * Words and phrases of one favourite list downloaded from the cloud, saved together by
 * FavoriteRepository.saveItemBatch into the list's table.
 */
public class ItemBatch {

    /** One row: parent group, item, kind (2 word / 3 phrase), order and its game progress. */
    public static class ItemRecord {
        public final int parentId;
        public final int itemId;
        public final int itemType;
        public final int order;
        /**
         * answered, lastAnswer, timestamp and sync are the row's progress values, carried through
         * unchanged by this class.
         */
        public final int answered;
        public final int lastAnswer;
        public final long timestamp;
        public final int sync;

        public ItemRecord(int parentId, int itemId, int itemType, int order, int answered, int lastAnswer, long timestamp, int sync) {
            this.parentId = parentId;
            this.itemId = itemId;
            this.itemType = itemType;
            this.order = order;
            this.answered = answered;
            this.lastAnswer = lastAnswer;
            this.timestamp = timestamp;
            this.sync = sync;
        }
    }

    public final String table;
    public final int languageId;
    public final ArrayList<ItemRecord> items;

    public ItemBatch(String table, int languageId, ArrayList<ItemRecord> items) {
        this.table = table;
        this.languageId = languageId;
        // A non-null list passed in is kept, not copied; later changes to it show in the batch.
        this.items = items != null ? items : new ArrayList<>();
    }

    public String getTable() {
        return table;
    }

    public int getLanguageId() {
        return languageId;
    }

    public ArrayList<ItemRecord> getItems() {
        return items;
    }
}
