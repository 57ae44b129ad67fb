/*
 * Holds a group id, a name and a growing list of Level objects. Several getters return the same
 * groupId, and three return the same list, so callers that use different words for these values
 * all read one state.
 */
package app.levels;

import java.util.ArrayList;

/**
 * A level group of a words or phrases course (a GroupID of the Category table) and its levels.
 * The course screens call the group id its level type, and the download and sign-in code, which
 * get the default group from AppUtils.getDefaultCategory, call it id, group id or level number and
 * call its levels stages or items; all these names read the same values.
 */
public class LevelGroup {

    public int groupId;
    public String name;
    /**
     * Starts empty and grows only through addLevel. getLevels, getStages and getItems return this
     * same list, so a change made through one is seen through all three.
     */
    public ArrayList<Level> levels = new ArrayList<>();

    public LevelGroup(int groupId, String name) {
        this.groupId = groupId;
        this.name = name;
    }

    /**
     * Levels are appended in call order with no duplicate check, so a level added twice appears
     * twice.
     */
    public void addLevel(Level level) {
        levels.add(level);
    }

    public int getGroupId() {
        return groupId;
    }

    public int getId() {
        return groupId;
    }

    public int getLevelType() {
        return groupId;
    }

    public int getLevelNumber() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Level> getLevels() {
        return levels;
    }

    public ArrayList<Level> getStages() {
        return levels;
    }

    public ArrayList<Level> getItems() {
        return levels;
    }

    /** One level (LevelID) of the group, with its name and whether it is marked new. */
    public static class LevelItem {
        /**
         * getLevelId, getStageNumber and getItemId all return this value.
         */
        public int levelId;
        public String name;
        /**
         * False on creation; changed only through setNewLevel.
         */
        public boolean newLevel;

        public LevelItem(int levelId, String name) {
            this.levelId = levelId;
            this.name = name;
        }

        public int getLevelId() {
            return levelId;
        }

        public int getStageNumber() {
            return levelId;
        }

        public int getItemId() {
            return levelId;
        }

        public String getName() {
            return name;
        }

        public boolean isNewLevel() {
            return newLevel;
        }

        public void setNewLevel(boolean newLevel) {
            this.newLevel = newLevel;
        }
    }

    /**
     * Adds nothing to LevelItem; it is the element type of the group's list.
     */
    public static class Level extends LevelItem {
        public Level(int levelId, String name) {
            super(levelId, name);
        }
    }
}
