/*
 * Holds one row of a level list. The four-argument constructor fills type, group id, level number
 * and enabled state. The five-argument constructor always sets type to 2 and fills details, title,
 * position, count and enabled state. Fields the chosen constructor does not set keep Java
 * defaults: 0, false or null.
 */
package app.models;

import com.norvotix.utils.Plan;

public class LevelItem {

    public int type;
    public int groupId;
    public int levelNumber;
    public boolean enabled;
    public Plan details;
    public String title;
    public int position;
    public int count;

    public LevelItem(int type, int groupId, int levelNumber, boolean enabled) {
        this.type = type;
        this.groupId = groupId;
        this.levelNumber = levelNumber;
        this.enabled = enabled;
    }

    public LevelItem(Plan details, String title, int position, int count, boolean enabled) {
        // Fixed at 2 for every item built this way, so getType tells the two kinds of row apart.
        this.type = 2;
        this.details = details;
        this.title = title;
        this.position = position;
        this.count = count;
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }
    public int getLevelNumber() {
        return levelNumber;
    }
    public int getPosition() {
        return position;
    }
    public int getGroupId() {
        return groupId;
    }
    public Plan getDetails() {
        return details;
    }
    public int getCount() {
        return count;
    }
    public int getType() {
        return type;
    }
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
