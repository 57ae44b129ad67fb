/*
 * Runs on the UI thread when the challenge data is already stored: the loading dialog closes
 * first, then checkChallenge picks either the challenge popup or the game.
 */
package com.norvotix.activities;

public class DataExistTask implements Runnable {

    public final ChallengeDownloadCallback callback;

    public DataExistTask(ChallengeDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.dialog.dismiss();
        callback.activity.checkChallenge();
    }
}
