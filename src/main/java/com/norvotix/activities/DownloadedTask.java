/*
 * Runs on the UI thread once the challenge download finishes: it dismisses the loading dialog,
 * then checkChallenge chooses between the challenge popup and the game.
 */
package com.norvotix.activities;

public class DownloadedTask implements Runnable {

    public final ChallengeDownloadCallback callback;

    public DownloadedTask(ChallengeDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.dialog.dismiss();
        callback.activity.checkChallenge();
    }
}
