/*
 * Groups shop packages under one header with its art and text. All fields are public and mutable,
 * and the item list is stored as passed, not copied.
 */
package models;

import java.util.ArrayList;

import app.models.LevelItem;

/**
 * One group of the hint shop: its type (2 bought packages, 4 free hints, 5 free coins), icon,
 * background, title, description and the packages offered in it. The bought-packages group has
 * no art or text of its own.
 */
public class LevelGroup {

    /**
     * Stored as given; nothing here checks it against the known group values.
     */
    public int type;
    public int iconRes;
    public int backgroundRes;
    public String title;
    public String description;
    public ArrayList<LevelItem> items;

    public LevelGroup(int type, ArrayList<LevelItem> items) {
        // Leaves both resource ids at 0 and title and description null, matching a group that has
        // no art or text of its own.
        this(type, 0, 0, null, null, items);
    }

    public LevelGroup(int type, int iconRes, int backgroundRes, String title, String description, ArrayList<LevelItem> items) {
        this.type = type;
        this.iconRes = iconRes;
        this.backgroundRes = backgroundRes;
        this.title = title;
        this.description = description;
        this.items = items;
    }

    public int getType() {
        return type;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<LevelItem> getItems() {
        return items;
    }
}
