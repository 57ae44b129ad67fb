/*
 * Runs on the UI thread after a failed challenge download: it closes the loading dialog and shows
 * a message dialog explaining the failure.
 */
package com.norvotix.activities;

import app.resources.ResourceIds4;

import app.dialogs.MessageDialog;

public class DownloadErrorTask implements Runnable {

    public final ChallengeDownloadCallback callback;
    public final String message;

    public DownloadErrorTask(ChallengeDownloadCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        callback.dialog.dismiss();
        // The title is a fixed string resource; the body is the message exactly as the repository
        // passed it to onError.
        new MessageDialog().showDialog(callback.activity,
                callback.activity.getResources().getString(ResourceIds4.appUtilsChallengeDownloadErrorTitle),
                message);
    }
}
