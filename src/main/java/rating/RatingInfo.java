/*
 * Holds one word's id, its progress ratio and its level as plain public fields. The many getters
 * and setters are aliases over the two values, so any of them reads or writes the same state.
 */
package rating;

/**
 * Learning state of one word or phrase, built by ProgressTask.getRating / buildRatings.
 * The ratio (also read as progress, fraction or rating) is the share of the word's games done,
 * 0 to 1; the level (also read as status or known count) is the word's activity bucket once the
 * ratio reaches 1, -1 before.
 */
public class RatingInfo {

    public int id;
    public float ratio;
    public int level;

    /**
     * Leaves id at 0, so getId returns 0 for objects built this way.
     */
    public RatingInfo(float ratio, int level) {
        this.ratio = ratio;
        this.level = level;
    }

    public RatingInfo(int id, float ratio, int level) {
        this.id = id;
        this.ratio = ratio;
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public float getProgress() {
        return ratio;
    }

    public float getFraction() {
        return ratio;
    }

    public float getRating() {
        return ratio;
    }

    public int getLevel() {
        return level;
    }

    public int getStatus() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Writes the same level field as setLevel.
     */
    public void setKnownCount(int level) {
        this.level = level;
    }
}
