/*
 * Receives challenge download events, writes each one to the crash-report log, and hands it to the
 * UI thread through activity.runOnUiThread, wrapped in a Runnable that reads this object's
 * activity and dialog. When downloading starts, the task shows the loading dialog. When the
 * download finishes, when the data already exists, or when an error occurs, the task dismisses the
 * dialog. It then either asks MainActivity.checkChallenge what to open or shows an error dialog.
 */
package com.norvotix.activities;

import app.challenge.ChallengeRepository;

import app.dialogs.LoadingDialog;

import crash.CrashReporter;

public class ChallengeDownloadCallback implements ChallengeRepository.DownloadListener {

    public final MainActivity activity;
    public final LoadingDialog dialog;

    public ChallengeDownloadCallback(MainActivity activity, LoadingDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onDownloading() {
        CrashReporter.getInstance().log("Challenge-> onDownloading: showProgressDialog");
        activity.runOnUiThread(new ShowProgressTask(this));
    }

    @Override
    public void onDownloaded() {
        CrashReporter.getInstance().log("Challenge-> onDownloaded: checkAndOpenChallenge");
        activity.runOnUiThread(new DownloadedTask(this));
    }

    @Override
    public void onDataExist() {
        CrashReporter.getInstance().log("Challenge-> dataExist, checkAndOpenChallenge");
        activity.runOnUiThread(new DataExistTask(this));
    }

    @Override
    public void onError(String msg) {
        CrashReporter.getInstance().log("Challenge-> onErrorDownload: " + msg);
        activity.runOnUiThread(new DownloadErrorTask(this, msg));
    }
}
