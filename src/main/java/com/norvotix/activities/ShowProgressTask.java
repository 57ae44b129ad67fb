/*
 * Runs on the UI thread when the challenge download starts, and shows the loading dialog through
 * show2 on the activity.
 */
package com.norvotix.activities;

public class ShowProgressTask implements Runnable {

    public final ChallengeDownloadCallback callback;

    public ShowProgressTask(ChallengeDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.dialog.show2(callback.activity);
    }
}
