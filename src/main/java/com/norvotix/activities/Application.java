/*
 * Application subclass whose onCreate runs process start-up inside a performance trace. It applies
 * night mode and an age-based style flag, initialises plugins, the config provider, a service
 * starter and the file downloader, and restores the saved locale once onboarding has progressed
 * far enough. On Android P and newer it gives WebView a per-process data directory, and it runs
 * the integrity check only in the main process. It also holds mutable app-wide state: an enabled
 * flag, an optional launch-class override and the last tracked activity class.
 */
package com.norvotix.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.google.firebase.perf.metrics.Trace;
import com.liulishuo.filedownloader.FileDownloader;

import app.resources.StyleResourceIds;

import od.PreferenceStore;

import app.integrity.IntegrityChecker;
import app.integrity.LocaleUtils;

import crash.CrashReporter;

import tracing.PerformanceTracer;

import app.offer.ServiceStarter;

import um.DownloadConfigurator;

import cn.NetworkClientFactory;

import lh.DefaultProvider;

import hh.ConfigRegistry;

import ah.PluginInitializer;

public class Application extends android.app.Application {
    /**
     * Starts false and changes only through enable and disable.
     */
    public boolean enabled = false;
    public Class launchClass = null;

    public Application() {
    }


    public Class getLaunchClass() {
        // Falls back to MainActivity whenever no launch class has been set.
        return launchClass == null ? MainActivity.class : launchClass;
    }

    /**
     * Returns an empty string when the activity manager is missing, no running process matches
     * this pid, or the lookup throws; a thrown exception is recorded first.
     */
    public String getCurrentProcessName() {

        try {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                int pid = android.os.Process.myPid();
                for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                    if (processInfo.pid == pid) {
                        return processInfo.processName;
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.getInstance().recordException(e);
        }
        return "";
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setLaunchClass(Class activityClass) {
        // The result is discarded, but a null argument throws NullPointerException here, before
        // launchClass is changed.
        activityClass.getName();
        launchClass = activityClass;
    }

    /** The activity class last resumed (AbstractActivity.onResume, the game screens). */
    public Class trackedActivity = null;

    public void trackActivity(Class activityClass) {
        trackedActivity = activityClass;
    }

    public void disable() {
        enabled = false;
    }

    public void enable() {
        enabled = true;
    }

    @Override
    public void onCreate() {
        Trace myTrace = PerformanceTracer.startTrace("Application");
        super.onCreate();

        // Each of the three start-up blocks has its own try, so a failure in one does not skip the
        // others. The first and third swallow errors silently; the second records them.
        try {
            AppUtils.applyNightMode(getApplicationContext());

            // Age 18 or more enables the flag; for example, age 17 leaves it false.
            boolean adultMode = false;
            if (AppPreferences.getUserAge(this) >= 18) {
                adultMode = true;
            }
            PreferenceStore.with(this).setStyle(StyleResourceIds.styleId).setEnabled(adultMode);
        } catch (Exception ignored) {
        }
        try {
            PluginInitializer.initialize(this);
            ConfigRegistry.getInstance().setProvider(DefaultProvider.create());
            new ServiceStarter().start(this);
        } catch (Exception e) {
            CrashReporter.getInstance().recordException(e);
        }
        try {
            FileDownloader.setup(this);
            DownloadConfigurator.init(new DownloadConfigurator.DownloadConfiguratorBuilder(this).setClientFactory(new NetworkClientFactory()).build());
        } catch (Exception ignored) {
        }

        int appVersion;
        // A setting value of exactly 1 gives threshold 1; any other value, such as 0, gives
        // threshold 2.
        if (AppUtils.getSettingValue(this) != 1) {
            appVersion = 2;
        } else {
            appVersion = 1;
        }

        // Restore the saved interface language once the onboarding step has been reached
        if (AppPreferences.getLastVisitedOnboarding(this) >= appVersion) {
            LocaleUtils.setAppLocale(AppUtils.parseLocale(AppUtils.getLanguageCode(this, AppUtils.getSavedLanguageId(this))));
        }
        String processName = getCurrentProcessName();
        // Android P and newer require separate WebView data directories per process. Every process
        // other than the main one uses its process name as the suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        // The checker is constructed only in the main process and no reference to it is kept.
        if (getPackageName().equals(processName)) {
            new IntegrityChecker(this);
        }

        myTrace.stop();
    }
}
