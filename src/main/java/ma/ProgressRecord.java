/*
 * Immutable snapshot of one table row, built per row read and never changed afterwards. A sync
 * pass therefore works on the values fixed at read time, even if the table changes meanwhile.
 * Group rows carry their text here; the other fields are plain ids and positions taken as read.
 */
package ma;

/**
 * One row of a favourite list's table as the cloud sync reads it (FavoriteRepository.loadItems
 * with a context): its parent group, item id, kind (1 group, 2 word, 3 phrase), order, group
 * text and sync state (valueType; 2 marks a row removed locally, deleted from the cloud copy).
 */
public class ProgressRecord {

    public final int parentId;
    public final int itemId;
    public final int itemType;
    public final int order;
    public final String text;
    public final int valueType;

    public ProgressRecord(int parentId, int itemId, int itemType, int order, String text, int valueType) {
        this.parentId = parentId;
        this.itemId = itemId;
        this.itemType = itemType;
        this.order = order;
        this.text = text;
        this.valueType = valueType;
    }

    public int getParentId() {
        return parentId;
    }

    public int getItemId() {
        return itemId;
    }

    public int getItemType() {
        return itemType;
    }

    public int getOrder() {
        return order;
    }

    public String getText() {
        return text;
    }

    public int getValueType() {
        return valueType;
    }
}
