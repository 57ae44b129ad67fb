/*
 * Every call gets the shared LocalDatabase through db(), runs raw queries and closes each cursor
 * before returning. Names go through toTable and stripPrefix, so callers may pass either a fid or
 * a table name. Row queries filter by the languageId given at construction, unless a method takes
 * its own. Group rows (typeID 1) are walked recursively to load, count and delete nested groups.
 * groupItems is the only method that calls changeListener.
 */
package app.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import database.LocalDatabase;
import ma.FavoriteEntry;
import ma.ItemBatch;
import ma.ProgressRecord;
import model.FavoriteData;

/**
 * The user's favourite lists of one course, kept in database.LocalDatabase (the F_ user file).
 * <p>
 * The table favorites registers each list by its id (fid, without the table prefix), course,
 * type, order and title. Each list keeps its rows in a table of its own, named by the full fid
 * ({@link #toTable}): its root group (parentID 0, itemID 1, typeID 1, the list's title in text),
 * further groups (typeID 1, their own id in itemID) and words (2) or phrases (3) with their
 * parent group (parentID) and game progress. loadItems(table, 0) thus gives the list itself as
 * one folder row, loadItems(table, 1) its contents.
 * <p>
 * The star on a search result adds to and removes from the course's default list
 * ({@link #defaultFid}), which is created on first use.
 */
public class FavoriteRepository {

    /** Prefix of a list's table name; fids are stored without it. */
    public static final String TABLE_PREFIX = "f_";
    /**
     * typeID of a group row; loadItems, countItems and deleteItem only go deeper into rows of this
     * type.
     */
    public static final int TYPE_GROUP = 1;
    /** itemID of the root group row of every list. */
    public static final int ROOT_ID = 1;
    /** Lists deeper than this cannot hold further groups. */
    public static final int MAX_GROUP_DEPTH = 3;

    public interface OnDoneListener {
        void onDone();
    }

    public final Context context;
    public final int languageId;
    /**
     * Called only by groupItems, after its rows are moved.
     */
    public OnDoneListener changeListener;

    public FavoriteRepository(Context context, int languageId) {
        this.context = context;
        this.languageId = languageId;
    }

    public void setChangeListener(OnDoneListener listener) {
        this.changeListener = listener;
    }

    public final LocalDatabase db() {
        // Looked up on every call; the repository keeps no database reference of its own.
        return LocalDatabase.getInstance(context);
    }

    //region ids
    /** The table name of a list: its fid with the prefix (kept when already there). */
    public static String toTable(String fid) {
        // e.g. "abc" gives "f_abc", "f_abc" stays the same, and null passes through.
        if (fid == null) return null;
        return fid.startsWith(TABLE_PREFIX) ? fid : TABLE_PREFIX + fid;
    }

    /** The fid of a list from its table name. */
    public static String stripPrefix(String table) {
        if (table == null) return null;
        // e.g. "f_abc" gives "abc"; a name without the prefix is returned unchanged.
        return table.startsWith(TABLE_PREFIX) ? table.substring(TABLE_PREFIX.length()) : table;
    }

    public String defaultFid() {
        // e.g. course 7 gives "default_7", whose table is "f_default_7".
        return "default_" + languageId;
    }
    //endregion

    //region lists
    /** Registers a list (when not yet registered) and creates its table. */
    public boolean addFavorite(String favoriteId, int language, int type, int order) {
        // Takes a fid or a table name; the favorites row stores the fid, and the table gets the
        // prefix back.
        String fid = stripPrefix(favoriteId);
        LocalDatabase database = db();
        // Table creation is asked for before the registration check, so it happens even for a list
        // that is already registered.
        database.createFavoriteTable(toTable(fid));
        Cursor c = database.rawQuery("Select fid from favorites where fid = ?", new String[]{fid});
        boolean exists = false;
        if (c != null) {
            exists = c.getCount() > 0;
            c.close();
        }
        // When the list is already registered, the result is true and its row, order and title
        // stay untouched.
        if (exists) return true;
        // The root group row is written first, with order 0 and an empty title, so that
        // loadItems(table, 0) finds the list as one folder.
        insertGroup(fid, language, 0, ROOT_ID, "", 0, TYPE_GROUP);
        ContentValues cv = new ContentValues();
        cv.put("fid", fid);
        cv.put("courseID", language);
        cv.put("type", type);
        cv.put("orderID", order);
        cv.put("title", "");
        cv.put("timestamp", System.currentTimeMillis());
        return database.insert("favorites", null, cv);
    }

    /** Creates the course's default list (type given) when the course has none. */
    public void createDefaultFavorites(int type) {
        // Runs only when the course has no list at all; the default list then gets order 0.
        if (!hasLocalFavorites(context, languageId)) {
            addFavorite(defaultFid(), languageId, type, 0);
        }
    }

    public boolean hasLocalFavorites(Context context, int languageId) {
        // The languageId argument is used here, not the field.
        Cursor c = db().rawQuery("Select count(*) from favorites where courseID = ?", new String[]{String.valueOf(languageId)});
        int count = 0;
        if (c != null) {
            if (c.moveToFirst()) count = c.getInt(0);
            c.close();
        }
        return count > 0;
    }

    public int getNextOrder(String uid, int languageId) {
        Cursor c = db().rawQuery("Select max(orderID) from favorites where courseID = ?", new String[]{String.valueOf(languageId)});
        int order = 0;
        if (c != null) {
            // max() over no rows gives one NULL row, hence the isNull check; e.g. orders 0, 1 and
            // 4 give 5, and no lists give 0.
            if (c.moveToFirst() && !c.isNull(0)) order = c.getInt(0) + 1;
            c.close();
        }
        return order;
    }

    public boolean canSaveFavorite() {
        return db().isAvailable();
    }

    /** The course's lists in their order; getFavoriteId() is the list's table name. */
    public ArrayList<FavoriteEntry> getFavorites() {
        ArrayList<FavoriteEntry> list = new ArrayList<>();
        // rowid breaks ties, so lists with the same orderID keep the order they were inserted in.
        Cursor c = db().rawQuery("Select fid, type, orderID, title from favorites where courseID = ? order by orderID, rowid",
                new String[]{String.valueOf(languageId)});
        if (c != null) {
            while (c.moveToNext()) {
                list.add(new FavoriteEntry(toTable(c.getString(0)), c.getInt(1), c.getInt(2), c.getString(3)));
            }
            c.close();
        }
        return list;
    }

    /** One list by its fid or table name; an empty entry (null id) when there is none. */
    public FavoriteEntry getFavorite(String favoriteId) {
        Cursor c = db().rawQuery("Select fid, type, orderID, title from favorites where fid = ?", new String[]{stripPrefix(favoriteId)});
        // When no row matches, the entry has a null id and title rather than being null, so
        // callers check the id.
        FavoriteEntry entry = new FavoriteEntry(null, 0, 0, null);
        if (c != null) {
            if (c.moveToFirst())
                entry = new FavoriteEntry(toTable(c.getString(0)), c.getInt(1), c.getInt(2), c.getString(3));
            c.close();
        }
        return entry;
    }

    /**
     * True when the list exists; a null table asks whether the course's favourites are downloaded
     * (a first sync makes them), which the favourites page's new-list button waits for.
     */
    public boolean isAvailable(String table, int id) {
        LocalDatabase database = db();
        // If the database is not available, the answer is false before any query runs.
        if (!database.isAvailable()) return false;
        return table == null ? hasLocalFavorites(context, languageId) : database.tableExists(toTable(table));
    }
    //endregion

    //region star favourites (default list)
    public ArrayList<Integer> getFavoriteIds(int type) {
        ArrayList<Integer> ids = new ArrayList<>();
        String table = toTable(defaultFid());
        LocalDatabase database = db();
        // When the default list has no table yet, the result is an empty list and nothing is
        // created.
        if (!database.tableExists(table)) return ids;
        Cursor c = database.rawQuery("Select itemID from " + LocalDatabase.quote(table) + " where courseID = ? and typeID = ? order by itemOrder",
                new String[]{String.valueOf(languageId), String.valueOf(type)});
        if (c != null) {
            while (c.moveToNext()) ids.add(c.getInt(0));
            c.close();
        }
        return ids;
    }

    public void addFavorite(int type, int itemId) {
        // Registers the default list with type 1 if it is missing; if it already exists, its row
        // and order are kept.
        addFavorite(defaultFid(), languageId, 1, getNextOrder(null, languageId));
        // The item goes under the root group; addItem skips it if it is already there.
        addItem(toTable(defaultFid()), ROOT_ID, itemId, type, null);
    }

    public void removeFavorite(int type, int itemId) {
        // There is no parent filter, so the item leaves every group of the default list, not only
        // the root.
        db().deleteRows(toTable(defaultFid()), "courseID = ? and itemID = ? and typeID = ?",
                new String[]{String.valueOf(languageId), String.valueOf(itemId), String.valueOf(type)});
    }

    /** Whether the word or phrase (appId 2 / 3) is in any list of the course. */
    public boolean isFavorite(Context context, int appId, int itemId) {
        // Checks the tables one list at a time and stops at the first hit; appId is matched as
        // typeID, and lists with no table are skipped.
        for (FavoriteEntry entry : getFavorites()) {
            LocalDatabase database = db();
            if (!database.tableExists(entry.getFavoriteId())) continue;
            Cursor c = database.rawQuery("Select 1 from " + LocalDatabase.quote(entry.getFavoriteId()) + " where itemID = ? and typeID = ? limit 1",
                    new String[]{String.valueOf(itemId), String.valueOf(appId)});
            boolean found = false;
            if (c != null) {
                found = c.getCount() > 0;
                c.close();
            }
            if (found) return true;
        }
        return false;
    }
    //endregion

    //region rows of a list
    /** Adds a row (word, phrase or group) under parentId unless it is already there. */
    public boolean addItem(String table, int parentId, int itemId, int typeId, String text) {
        LocalDatabase database = db();
        table = toTable(table);
        database.createFavoriteTable(table);
        // The duplicate check is per parent, so the same word may sit in two groups of one list.
        Cursor c = database.rawQuery("Select 1 from " + LocalDatabase.quote(table) + " where courseID = ? and parentID = ? and itemID = ? and typeID = ?",
                new String[]{String.valueOf(languageId), String.valueOf(parentId), String.valueOf(itemId), String.valueOf(typeId)});
        boolean exists = false;
        if (c != null) {
            exists = c.getCount() > 0;
            c.close();
        }
        // A duplicate returns false and leaves the existing row and its order as they are.
        if (exists) return false;
        ContentValues cv = new ContentValues();
        cv.put("courseID", languageId);
        cv.put("parentID", parentId);
        cv.put("itemID", itemId);
        cv.put("typeID", typeId);
        cv.put("text", text);
        // The new row goes after the parent's last row.
        cv.put("itemOrder", nextItemOrder(table, parentId));
        cv.put("timestamp", System.currentTimeMillis());
        return database.insert(LocalDatabase.quote(table), null, cv);
    }

    /**
     * Inserts with no duplicate check and no timestamp, using the languageId argument; addFavorite
     * calls it only for a list not yet registered.
     */
    public void insertGroup(String table, int languageId, int parentId, int itemId, String text, int itemOrder, int typeId) {
        LocalDatabase database = db();
        table = toTable(table);
        database.createFavoriteTable(table);
        ContentValues cv = new ContentValues();
        cv.put("courseID", languageId);
        cv.put("parentID", parentId);
        cv.put("itemID", itemId);
        cv.put("typeID", typeId);
        cv.put("text", text);
        cv.put("itemOrder", itemOrder);
        database.insert(LocalDatabase.quote(table), null, cv);
    }

    /**
     * e.g. orders 0, 1 and 2 under parent 4 give 3; a parent with no rows gives 0.
     */
    public int nextItemOrder(String table, int parentId) {
        Cursor c = db().rawQuery("Select max(itemOrder) from " + LocalDatabase.quote(toTable(table)) + " where courseID = ? and parentID = ?",
                new String[]{String.valueOf(languageId), String.valueOf(parentId)});
        int order = 0;
        if (c != null) {
            if (c.moveToFirst() && !c.isNull(0)) order = c.getInt(0) + 1;
            c.close();
        }
        return order;
    }

    /** A new group id for the list: one above the highest group id in it. */
    public int nextGroupId(String table) {
        Cursor c = db().rawQuery("Select max(itemID) from " + LocalDatabase.quote(toTable(table)) + " where courseID = ? and typeID = 1",
                new String[]{String.valueOf(languageId)});
        // Starts at 1, and since the root row has itemID 1, the first new group in a list gets 2.
        int id = 1;
        if (c != null) {
            if (c.moveToFirst() && !c.isNull(0)) id = c.getInt(0) + 1;
            c.close();
        }
        return id;
    }

    /**
     * The rows of one level of a list (parentId 0 = the top). Each becomes a FavoriteData with
     * the list's table; groups are given their own children, and as key and level the table and
     * group whose rows SummaryListAdapter counts. A list (the top of a table) with no
     * rows loaded at all gives an empty list.
     */
    public ArrayList<FavoriteData> loadItems(String table, int parentId) {
        ArrayList<FavoriteData> list = new ArrayList<>();
        table = toTable(table);
        LocalDatabase database = db();
        // A missing table gives an empty list and is not created.
        if (table == null || !database.tableExists(table)) return list;
        Cursor c = database.rawQuery("Select itemID, typeID, text from " + LocalDatabase.quote(table)
                + " where courseID = ? and parentID = ? order by itemOrder, rowid", new String[]{String.valueOf(languageId), String.valueOf(parentId)});
        if (c != null) {
            while (c.moveToNext()) {
                FavoriteData data = new FavoriteData();
                data.setTable(table);
                data.setId(c.getInt(0));
                data.setType(c.getInt(1));
                data.setName(c.isNull(2) ? "" : c.getString(2));
                list.add(data);
            }
            c.close();
        }
        // Children load after the cursor is closed, one query per group, to any depth; e.g.
        // loadItems(t, 0) returns the root row with loadItems(t, 1) as its items.
        for (FavoriteData data : list) {
            if (data.getType() != TYPE_GROUP) continue;
            data.setItems(loadItems(table, data.getId()));
            data.setKey(table);
            data.setLevel(data.getId());
        }
        return list;
    }

    public ArrayList<FavoriteData> loadGroupInfo(String table, int id) {
        return loadItems(table, id);
    }

    public ArrayList<FavoriteData> loadFavorite(String table, int id) {
        return loadItems(table, id);
    }

    /** Ids of the rows of a kind (2 words / 3 phrases) anywhere in the list. */
    public ArrayList<Integer> loadItemIds(String table, int typeId) {
        ArrayList<Integer> ids = new ArrayList<>();
        table = toTable(table);
        if (table == null || !db().tableExists(table)) return ids;
        // distinct counts a word placed in two groups only once.
        Cursor c = db().rawQuery("Select distinct itemID from " + LocalDatabase.quote(table) + " where courseID = ? and typeID = ?",
                new String[]{String.valueOf(languageId), String.valueOf(typeId)});
        if (c != null) {
            while (c.moveToNext()) ids.add(c.getInt(0));
            c.close();
        }
        return ids;
    }

    /** The last answer recorded for a row (1 right, 0 wrong or not practised). */
    public int lastAnswer(String table, int itemId, int typeId) {
        int answer = 0;
        table = toTable(table);
        if (table == null || !db().tableExists(table)) return answer;
        // max is taken over every copy of the item in the list, so a right answer recorded on any
        // copy gives 1.
        Cursor c = db().rawQuery("Select max(lastAnswer) from " + LocalDatabase.quote(table) + " where courseID = ? and itemID = ? and typeID = ?",
                new String[]{String.valueOf(languageId), String.valueOf(itemId), String.valueOf(typeId)});
        if (c != null) {
            if (c.moveToFirst() && !c.isNull(0)) answer = c.getInt(0);
            c.close();
        }
        return answer;
    }

    public int countItems(String table, int parentId) {
        int count = 0;
        for (FavoriteData data : loadItems(table, parentId)) {
            // Groups themselves are not counted, only the words and phrases under them; e.g. a
            // root with 2 words and a group of 3 words gives 5.
            count += data.getType() == TYPE_GROUP ? countItems(table, data.getId()) : 1;
        }
        return count;
    }

    public void deleteItem(String table, int parentId, int itemId, int typeId) {
        table = toTable(table);
        // Children are deleted first, depth first, so no row is left whose parent is gone.
        if (typeId == TYPE_GROUP) {
            for (FavoriteData child : loadItems(table, itemId))
                deleteItem(table, itemId, child.getId(), child.getType());
        }
        // Only the row under the given parent is removed; the same item in another group stays.
        db().deleteRows(table, "courseID = ? and parentID = ? and itemID = ? and typeID = ?",
                new String[]{String.valueOf(languageId), String.valueOf(parentId), String.valueOf(itemId), String.valueOf(typeId)});
    }

    public void renameGroup(String table, int groupId, String name) {
        ContentValues cv = new ContentValues();
        cv.put("text", name);
        // The root group is the list itself, so its title in favorites changes as well, and its
        // row is matched without the course filter.
        if (groupId == ROOT_ID) {
            ContentValues title = new ContentValues();
            title.put("title", name);
            db().update("favorites", title, "fid = ?", new String[]{stripPrefix(table)});
            db().updateRows(toTable(table), cv, "parentID = 0 and itemID = ? and typeID = 1", new String[]{String.valueOf(ROOT_ID)});
            return;
        }
        // Matches the group id anywhere in the list, whatever its parent.
        db().updateRows(toTable(table), cv, "courseID = ? and itemID = ? and typeID = 1",
                new String[]{String.valueOf(languageId), String.valueOf(groupId)});
    }

    /** The title of a list, also written on its root row. */
    public void setTitle(String table, String title) {
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        db().update("favorites", cv, "fid = ?", new String[]{stripPrefix(table)});
        ContentValues root = new ContentValues();
        root.put("text", title);
        // Keeps the root row's text the same as the title, as renameGroup does for the root.
        db().updateRows(toTable(table), root, "parentID = 0 and itemID = ? and typeID = 1", new String[]{String.valueOf(ROOT_ID)});
    }

    /** Moves the given rows (from group fromId) into the group toId, then reports done. */
    public void groupItems(String table, ArrayList<FavoriteData> items, int fromId, int toId) {
        if (items != null) {
            for (FavoriteData item : items) {
                // The target group itself is skipped, so a group never becomes its own parent.
                if (item.getType() == TYPE_GROUP && item.getId() == toId) continue;
                ContentValues cv = new ContentValues();
                cv.put("parentID", toId);
                // Each moved row is appended after the target's last row, so moved rows keep their
                // order; e.g. with a target holding orders 0 and 1, the first moved row gets 2 and
                // the next 3.
                cv.put("itemOrder", nextItemOrder(table, toId));
                // Rows that are not under fromId are left where they are.
                db().updateRows(toTable(table), cv, "courseID = ? and parentID = ? and itemID = ? and typeID = ?",
                        new String[]{String.valueOf(languageId), String.valueOf(fromId), String.valueOf(item.getId()), String.valueOf(item.getType())});
            }
        }
        // The listener is told even when items is null.
        if (changeListener != null) changeListener.onDone();
    }

    /** Moves a whole list to the top of the order. */
    public void moveToGroup(String fid) {
        ContentValues cv = new ContentValues();
        // -1 sorts before every order that getNextOrder hands out (0 and up); two lists at -1 are
        // then ordered by rowid.
        cv.put("orderID", -1);
        db().update("favorites", cv, "fid = ?", new String[]{stripPrefix(fid)});
    }

    /** Depth of a group in its list: 1 for the list's root group, 2 for a group in it... */
    public int depthOf(String table, int id) {
        // Walks up the parent links and stops at parent 0, at a group not found (its parent read
        // as 0), or after at most five steps even if the links form a loop; e.g. the root gives 1,
        // and a group inside the root gives 2.
        int depth = 0;
        int current = id;
        while (current != 0 && depth <= MAX_GROUP_DEPTH + 1) {
            Cursor c = db().rawQuery("Select parentID from " + LocalDatabase.quote(toTable(table)) + " where courseID = ? and itemID = ? and typeID = 1",
                    new String[]{String.valueOf(languageId), String.valueOf(current)});
            int parent = 0;
            if (c != null) {
                if (c.moveToFirst()) parent = c.getInt(0);
                c.close();
            }
            depth++;
            current = parent;
        }
        return depth;
    }

    /** Practice needs at least one word or phrase under the group. */
    public boolean isPracticeAllowed(String table, int id) {
        return isAvailable(table, id) && countItems(table, id) > 0;
    }

    /** Grouping needs two rows to move at least. */
    public boolean isGroupAllowed(String table, int id) {
        // Counts only the group's direct rows, groups included.
        return isAvailable(table, id) && loadItems(table, id).size() >= 2;
    }

    /** A new group may be made inside this one while the depth limit allows. */
    public boolean allowFirst(String table, int id) {
        // With MAX_GROUP_DEPTH 3, groups at depth 1 and 2 may hold new groups and a group at depth
        // 3 may not.
        return isAvailable(table, id) && depthOf(table, id) < MAX_GROUP_DEPTH;
    }

    /** Edit and ordering need rows to act on. */
    public boolean allowSecond(String table, int id) {
        return isAvailable(table, id) && !loadItems(table, id).isEmpty();
    }
    //endregion

    //region groups of the group screen (GroupFragment's SummaryListAdapter: list table, parent group, name)
    /** Makes a group named key in group mode of the list title, and returns it. */
    public FavoriteData save(String title, int mode, String key) {
        // mode is the parent group and key the new group's name; the id is one above the list's
        // highest group id.
        int id = nextGroupId(title);
        addItem(title, mode, id, TYPE_GROUP, key);
        FavoriteData data = new FavoriteData();
        data.setTable(toTable(title));
        data.setId(id);
        data.setType(TYPE_GROUP);
        data.setName(key);
        data.setKey(toTable(title));
        data.setLevel(id);
        return data;
    }

    /** The groups in group mode of the list title, in order; key and level are the table and group whose rows they count. */
    public ArrayList<FavoriteData> load(String title, int mode) {
        // Only the groups directly in mode; words and phrases are left out.
        ArrayList<FavoriteData> list = new ArrayList<>();
        for (FavoriteData data : loadItems(title, mode)) {
            if (data.getType() == TYPE_GROUP) list.add(data);
        }
        return list;
    }

    /** Number of words and phrases under the group. */
    public int count(String key, int level) {
        return countItems(key, level);
    }

    /** The words and phrases under the group not answered yet. */
    public ArrayList<Integer> list(String key, int level) {
        ArrayList<Integer> ids = new ArrayList<>();
        String table = toTable(key);
        if (table == null || !db().tableExists(table)) return ids;
        // Covers only the group's direct rows, not those of its subgroups; answered goes up by one
        // with each saveFavoriteItem, so 0 means never answered.
        Cursor c = db().rawQuery("Select itemID from " + LocalDatabase.quote(table) + " where courseID = ? and parentID = ? and typeID != 1 and answered = 0",
                new String[]{String.valueOf(languageId), String.valueOf(level)});
        if (c != null) {
            while (c.moveToNext()) ids.add(c.getInt(0));
            c.close();
        }
        return ids;
    }
    //endregion

    //region cloud sync
    /** Saves downloaded words and phrases of a list in one transaction. */
    public void saveItemBatch(ItemBatch batch) {
        if (batch == null) return;
        LocalDatabase database = db();
        String table = toTable(batch.getTable());
        database.createFavoriteTable(table);
        // All inserts share one transaction, so they commit together, and nothing commits if the
        // loop throws.
        database.db.beginTransaction();
        try {
            for (ItemBatch.ItemRecord record : batch.getItems()) {
                ContentValues cv = new ContentValues();
                cv.put("courseID", batch.getLanguageId());
                cv.put("parentID", record.parentId);
                cv.put("itemID", record.itemId);
                cv.put("typeID", record.itemType);
                cv.put("itemOrder", record.order);
                cv.put("answered", record.answered);
                cv.put("lastAnswer", record.lastAnswer);
                cv.put("timestamp", record.timestamp);
                cv.put("sync", record.sync);
                // Rows are inserted with no duplicate check and no text.
                database.insert(LocalDatabase.quote(table), null, cv);
            }
            database.db.setTransactionSuccessful();
        } finally {
            // endTransaction in finally always closes the transaction, committing only if it was
            // marked successful.
            database.db.endTransaction();
        }
    }

    /** Every row of a list, as the cloud sync uploads them. */
    public ArrayList<ProgressRecord> loadItems(Context context, String fid, int languageId) {
        ArrayList<ProgressRecord> records = new ArrayList<>();
        String table = toTable(fid);
        if (table == null || !db().tableExists(table)) return records;
        // The languageId argument is used; rows of every group, the root included, come back in no
        // fixed order.
        Cursor c = db().rawQuery("Select parentID, itemID, typeID, itemOrder, text, sync from " + LocalDatabase.quote(table) + " where courseID = ?",
                new String[]{String.valueOf(languageId)});
        if (c != null) {
            // A null text becomes an empty string.
            while (c.moveToNext())
                records.add(new ProgressRecord(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.isNull(4) ? "" : c.getString(4), c.getInt(5)));
            c.close();
        }
        return records;
    }

    /** The root row of a list (its title in getText()), or null when the list has none. */
    public ProgressRecord findFavoriteItem(int languageId, String fid) {
        // Loads every row and scans for the same root row that setTitle and renameGroup update.
        for (ProgressRecord record : loadItems(context, fid, languageId))
            if (record.getParentId() == 0 && record.getItemId() == ROOT_ID && record.getItemType() == TYPE_GROUP) return record;
        return null;
    }

    /**
     * Takes a list someone shared into this course as a saved list (type 3). Only a list of the
     * open course can be taken; false asks the caller to offer switching course.
     */
    public boolean importFavorite(String uid, int languageId, String fid) {
        // e.g. a list of course 5 while course 7 is open returns false and writes nothing.
        if (languageId != this.languageId) return false;
        // Also returns true when the fid is already registered, leaving that list unchanged.
        return addFavorite(fid, languageId, 3, getNextOrder(uid, languageId));
    }
    //endregion

    //region practice progress
    /**
     * Records an answer of a practised list row (table = the list, word = the item, type 2/3):
     * answered count, last answer (1 right / 0 wrong) and the sync flag.
     */
    public void saveFavoriteItem(String table, int word, int levelId, int type, boolean synced) {
        // A list without a table records nothing.
        if (table == null || !db().tableExists(toTable(table))) return;
        // Updates every copy of the item in the list, in all groups; a levelId above 0 is stored
        // as right (1) and anything else as wrong (0), e.g. levelId 3 gives lastAnswer 1.
        db().db.execSQL("Update " + LocalDatabase.quote(toTable(table)) + " set answered = answered + 1, lastAnswer = ?, sync = ?, timestamp = ?"
                + " where courseID = ? and itemID = ? and typeID = ?",
                new Object[]{levelId > 0 ? 1 : 0, synced ? 1 : 0, System.currentTimeMillis(), languageId, word, type});
    }
    //endregion
}
