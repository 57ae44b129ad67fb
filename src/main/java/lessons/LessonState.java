/*
 * Mutable value holder. The no-argument constructor leaves status at -1 and every other field at
 * zero, false or null. The full constructor sets the billing fields but never currentTime or
 * lastActivityTime, which only their setters fill. getExpireDate and getExpiryTime read the same
 * field, so they always agree.
 */
package lessons;

/**
 * Access state of a course as the billing side reports it: status (-1 none, 1 trial or
 * subscription running, 2 expired, 0/3/5 as the billing code sets them), the level reached, the
 * progress made and whether it is finished, the expiry type and time (millis) with the period in
 * months, and free details for logging.
 */
public class LessonState {

    /**
     * -1 marks a state nobody filled in, which the no-argument constructor keeps.
     */
    public int status = -1;
    public int level;
    public int progress;
    public boolean finished;
    public int expireType;
    public long expireDate;
    public int periodMonths;
    public String details;
    /**
     * Stays 0 until setCurrentTime runs; a gap measured against lastActivityTime means something
     * only once both setters have been called.
     */
    public long currentTime;
    public long lastActivityTime;

    public LessonState() {
    }

    public LessonState(int status, int level, int progress, boolean finished, int expireType, long expireDate, int periodMonths, String details) {
        this.status = status;
        this.level = level;
        this.progress = progress;
        this.finished = finished;
        this.expireType = expireType;
        this.expireDate = expireDate;
        this.periodMonths = periodMonths;
        this.details = details;
    }

    public int getStatus() {
        return status;
    }

    public int getLevel() {
        return level;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isFinished() {
        return finished;
    }

    public int getExpireType() {
        return expireType;
    }

    public long getExpireDate() {
        return expireDate;
    }

    public long getExpiryTime() {
        return expireDate;
    }

    public int getPeriodMonths() {
        return periodMonths;
    }

    public String getDetails() {
        return details;
    }

    /** The time the state was read at (millis), against which inactivity is measured. */
    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public long getLastActivityTime() {
        return lastActivityTime;
    }

    public void setLastActivityTime(long lastActivityTime) {
        this.lastActivityTime = lastActivityTime;
    }
}
