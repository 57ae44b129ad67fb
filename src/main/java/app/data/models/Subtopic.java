/*
 * Plain mutable holder; only progress has a setter, so a loader can update the count in place on
 * the same object that a list row reads.
 */
package app.data.models;

/**
 * One row of a review section: its id, name and the progress count shown until the loader reports
 * a new one.
 */
public class Subtopic {
    public int id;
    public String name;
    public int progress;

    public Subtopic(int id, String name, int progress) {
        this.id = id;
        this.name = name;
        this.progress = progress;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
