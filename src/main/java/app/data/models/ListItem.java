/*
 * Adds no fields or behaviour to Item; its two constructors pass straight to Item's, with or
 * without a subtitle, so a ListItem works wherever an Item is expected.
 */
package app.data.models;

/**
 * A selectable row of a choice list (the learning games of ProgressFragment, from
 * AppUtils.getGameItems): the same holder as Item.
 */
public class ListItem extends Item {

    public ListItem(int id, int position, String description, String title, boolean selected) {
        super(id, position, description, title, selected);
    }

    public ListItem(int id, int position, String description, String subtitle, String title, boolean selected) {
        super(id, position, description, subtitle, title, selected);
    }
}
