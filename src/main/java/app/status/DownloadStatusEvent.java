/*
 * An immutable event whose key lets each listener pick out its own download. The two-argument
 * constructor sets progress to 0, which suits the finished and failed statuses.
 */
package app.status;

/**
 * Posted on the bus by a download, under the key of the download: status 1 finished, 2 failed,
 * 3 progress (0 to 100).
 */
public class DownloadStatusEvent {
    public final String key;
    public final int status;
    public final int progress;

    public DownloadStatusEvent(String key, int status) {
        this(key, status, 0);
    }

    public DownloadStatusEvent(String key, int status, int progress) {
        this.key = key;
        this.status = status;
        this.progress = progress;
    }

    public String getKey() {
        return key;
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }
}
