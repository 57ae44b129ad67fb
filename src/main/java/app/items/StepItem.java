/*
 * Fields are final and public with no getters; id always equals key, and scores holds the caller's
 * array itself, so later changes made to that array show through this item.
 */
package app.items;

/**
 * One promo card of the You tab (StepAdapter): its key, title and text, the four numbers shown on
 * it, icon, colour and kind (1 collapsible, 3 not started yet).
 */
public class StepItem {
    public final int key;
    public final int id;
    public final String title;
    public final String subtitle;
    public final int[] scores;
    public final int icon;
    public final int color;
    public final int kind;

    public StepItem(int key, String title, String subtitle, int[] scores, int icon, int color, int kind) {
        this.key = key;
        this.id = key;
        this.title = title;
        this.subtitle = subtitle;
        this.scores = scores;
        this.icon = icon;
        this.color = color;
        this.kind = kind;
    }
}
