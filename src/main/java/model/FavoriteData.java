/*
 * Serializable tree node for the favourite screens. A node names its table and id, and a group
 * holds child nodes in items, which every setter keeps non-null by swapping null for an empty
 * list. loadItems flattens a node into word and phrase triples by re-reading tables through
 * FavoriteRepository, recursing into groups with collect. For the tab root, which has no table, it
 * walks the direct children and skips any without one.
 */
package model;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import app.favorites.FavoriteRepository;
import com.norvotix.utils.AppUtils;

/**
 * A row of the favourite screens: a list, a group in a list, or a word (type 2) / phrase (type 3)
 * in it (FavoriteRepository.loadItems). Groups (type 1) carry their children in getItems().
 * The favourites tab's own root (init(null)) has id 0 and no table. Passed between the screens
 * as the "favoriteMainData" argument.
 */
public class FavoriteData implements Serializable {

    public String table;
    public String key;
    public int id;
    public int type;
    /** Depth of the screen the row is shown on (1 = a list opened from the tab). */
    public int level;
    public String name = "";
    public boolean selected;
    public boolean premium;
    public int viewType;
    /**
     * Starts empty. init and setItems replace the list, while addItems and setGroupInfo change it
     * in place, which matters when an adapter holds the same list.
     */
    public ArrayList<FavoriteData> items = new ArrayList<>();

    public FavoriteData() {
    }

    /** Makes this the root of the favourites tab (id 0), holding the given rows. */
    public void init(ArrayList<FavoriteData> list) {
        // init leaves table as it was; loadItems treats a node as the tab root only when table is
        // null.
        id = 0;
        type = FavoriteRepository.TYPE_GROUP;
        items = list != null ? list : new ArrayList<>();
    }

    //region getters / setters
    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public String getTableName() {
        return table;
    }

    public String getKey() {
        // Falls back to the table name when no key was set, so a list node is keyed by its table.
        return key != null ? key : table;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** A list shared by the app rather than made by the user (list type 3 rows). */
    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /** The list itself (its root group), titled "all items" on the group screen. */
    public boolean isAllItems() {
        // Example: a node with a table, id equal to ROOT_ID and group type stands for the whole
        // list; the tab root fails this because its table is null.
        return table != null && id == FavoriteRepository.ROOT_ID && type == FavoriteRepository.TYPE_GROUP;
    }

    public boolean isGroup() {
        return type == FavoriteRepository.TYPE_GROUP;
    }

    public ArrayList<FavoriteData> getItems() {
        return items;
    }

    /** The rows the adapter shows for this node. */
    public ArrayList<FavoriteData> getLayout() {
        return items;
    }

    public void setItems(ArrayList<FavoriteData> items) {
        this.items = items != null ? items : new ArrayList<>();
    }

    public void addItems(ArrayList<FavoriteData> list) {
        if (list != null) items.addAll(list);
    }

    /** Group rows freshly read from the repository, put into the same row list, so an adapter showing it sees them. */
    public void setGroupInfo(ArrayList<FavoriteData> list) {
        // Clears and refills the existing list instead of replacing it; if list is that very list,
        // clear empties it first and nothing is added back.
        items.clear();
        addItems(list);
    }

    public void setLoadedFavorite(ArrayList<FavoriteData> list) {
        setItems(list);
    }
    //endregion

    /**
     * Every word and phrase under this node, read again from the list's table, as int[]
     * {kind (2 word / 3 phrase), item id, last answer (0 = not answered right yet)}.
     */
    public ArrayList<int[]> loadItems(Context context) {
        ArrayList<int[]> result = new ArrayList<>();
        // A new repository on each call, built for the app's current language; results come from
        // the tables, not from the children held in items.
        FavoriteRepository repository = new FavoriteRepository(context, AppUtils.getLanguageId(context));
        // A node inside a list reads from its own table: a group recursively, a word or phrase as
        // one triple with its last answer.
        if (table != null) {
            if (isGroup())
                collect(repository, table, id, result);
            else
                result.add(new int[]{type, id, repository.lastAnswer(table, id, type)});
        } else {
            // Only direct children are visited here; their subtrees come from their tables through
            // collect, not from their own items.
            for (FavoriteData item : items) {
                if (item.getTable() == null) continue;
                if (item.isGroup())
                    collect(repository, item.getTable(), item.getId(), result);
                else
                    result.add(new int[]{item.getType(), item.getId(), repository.lastAnswer(item.getTable(), item.getId(), item.getType())});
            }
        }
        return result;
    }

    /**
     * Depth-first walk: each group's children are read from the table in the repository's order,
     * and a subgroup is expanded before its later siblings, so triples come out in tree order. It
     * makes one loadItems call per group and one lastAnswer call per word or phrase.
     */
    public final void collect(FavoriteRepository repository, String table, int groupId, ArrayList<int[]> result) {
        for (FavoriteData child : repository.loadItems(table, groupId)) {
            if (child.isGroup())
                collect(repository, table, child.getId(), result);
            else
                result.add(new int[]{child.getType(), child.getId(), repository.lastAnswer(table, child.getId(), child.getType())});
        }
    }
}
