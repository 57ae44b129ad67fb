/*
 * An immutable record: every field is final and set once in the constructor, and the getters only
 * return the fields. Changing any progress value therefore means building a new instance.
 */
package wb;

/**
 * The progress of one word or phrase (p_WP_ID) as CourseSyncManager merges it: the local row
 * (isLocal, edit time 0) or the merge of the cloud node with it. Fields in the order of the
 * progressWords / progressPhrases columns the sync writes; syncBits is what the timestamp column
 * keeps (the games and marks 410..412 the server still lacks).
 */
public class GameProgress {
    /**
     * The only field that says which word or phrase the values belong to.
     */
    public final int wpId;
    public final int playedStatus;
    public final int bestAnswerStatus;
    public final int lastAnswerStatus;
    public final long editTime;
    public final int activityState;
    public final int activityCycle;
    public final int syncBits;
    public final long activityCorrectAnswerDate;
    public final long activityExpiration;
    public final int isKnow;
    public final long knowEd;
    public final long learnedDay;
    public final boolean local;

    /**
     * Takes the values by position in field order. Several neighbours share a type
     * (activityCorrectAnswerDate and activityExpiration, knowEd and learnedDay, the three status
     * ints), so swapping two of them compiles and goes unnoticed. No value is checked; zero or
     * negative times are stored as given.
     */
    public GameProgress(int wpId, int playedStatus, int bestAnswerStatus, int lastAnswerStatus, long editTime,
                        int activityState, int activityCycle, int syncBits, long activityCorrectAnswerDate,
                        long activityExpiration, int isKnow, long knowEd, long learnedDay, boolean local) {
        this.wpId = wpId;
        this.playedStatus = playedStatus;
        this.bestAnswerStatus = bestAnswerStatus;
        this.lastAnswerStatus = lastAnswerStatus;
        this.editTime = editTime;
        this.activityState = activityState;
        this.activityCycle = activityCycle;
        this.syncBits = syncBits;
        this.activityCorrectAnswerDate = activityCorrectAnswerDate;
        this.activityExpiration = activityExpiration;
        this.isKnow = isKnow;
        this.knowEd = knowEd;
        this.learnedDay = learnedDay;
        this.local = local;
    }

    public int getWpId() {
        return wpId;
    }

    public int getPlayedStatus() {
        return playedStatus;
    }

    public int getBestAnswerStatus() {
        return bestAnswerStatus;
    }

    public int getLastAnswerStatus() {
        return lastAnswerStatus;
    }

    public long getEditTime() {
        return editTime;
    }

    public int getActivityState() {
        return activityState;
    }

    public int getActivityCycle() {
        return activityCycle;
    }

    public int getSyncBits() {
        return syncBits;
    }

    public long getActivityCorrectAnswerDate() {
        return activityCorrectAnswerDate;
    }

    public long getActivityExpiration() {
        return activityExpiration;
    }

    public int getIsKnow() {
        return isKnow;
    }

    public long getKnowEd() {
        return knowEd;
    }

    public long getLearnedDay() {
        return learnedDay;
    }

    public boolean isLocal() {
        return local;
    }
}
