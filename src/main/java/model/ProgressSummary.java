/*
 * An immutable holder: all five counts are final and filled once by the constructor, whose
 * parameter order must match the flowers, bees, easy, smart, crown order that callers pass.
 */
package model;

/**
 * The stats block of the You tab's profile page (YouProfileFragment.createLayoutSizes): the
 * earnings {flowers, bees} (CourseStats.getCounts) and the hints {easy, smart, crown}
 * (HintStore.getHintCounts), in that order. The page's four value views read the first four in
 * order: getCompletedLessons = flowers, getWords = bees, getPhrases = easy hints, getGames = smart
 * hints.
 */
public class ProgressSummary {

    public final int flowers;
    public final int bees;
    public final int easyHints;
    public final int smartHints;
    /**
     * Read only through getCrownHints; none of the four aliased getters returns it.
     */
    public final int crownHints;

    public ProgressSummary(int flowers, int bees, int easyHints, int smartHints, int crownHints) {
        this.flowers = flowers;
        this.bees = bees;
        this.easyHints = easyHints;
        this.smartHints = smartHints;
        this.crownHints = crownHints;
    }

    public int getCompletedLessons() {
        return flowers;
    }

    public int getWords() {
        return bees;
    }

    public int getPhrases() {
        return easyHints;
    }

    public int getGames() {
        return smartHints;
    }

    public int getCrownHints() {
        return crownHints;
    }
}
