/*
 * Reacts to the end of a FileDownloader task for achievement resources. On completion it stores
 * resource state 1 through AchievementManager and then runs checkAchievementsResources. On error
 * it logs the message and stores state 0. The pending, progress, paused and warn callbacks do
 * nothing. The context is read from the launcher's weak reference each time a callback runs.
 */
package com.norvotix.utils;

import android.util.Log;

import app.integrity.AchievementManager;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

public class AchievementDownloadListener extends FileDownloadListener {
    private final StatsLauncher launcher;

    public AchievementDownloadListener(StatsLauncher launcher) {
        this.launcher = launcher;
    }
    @Override
    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }


    @Override
    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }


    @Override
    public void completed(BaseDownloadTask task) {
        AchievementManager.setResourcesState(launcher.getContextRef().get(), 1);

        AchievementManager achievementManager = new AchievementManager();
        achievementManager.checkAchievementsResources(launcher.getContextRef().get());
    }

    @Override
    public void error(BaseDownloadTask task, Throwable e) {
        Log.e("kjhevbrjhybejrve", "error download Achievements " + e.getMessage());
        // No new download is started here; the failure is only logged and recorded as state 0.
        AchievementManager.setResourcesState(launcher.getContextRef().get(), 0);
    }

    @Override
    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    public void warn(BaseDownloadTask task) {

    }
}
