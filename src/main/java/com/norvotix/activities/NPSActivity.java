/*
 * Full-screen activity that hosts the NPS survey fragment. Its constructor applies the locale
 * configuration before onCreate runs. Its onCreate, inside a performance trace, sets the
 * full-screen flag and layout and replaces the fragment container with a new survey fragment
 * tagged "NPS".
 */
package com.norvotix.activities;

import android.os.Bundle;
import android.view.View;

import com.google.firebase.perf.metrics.Trace;

import db.NpsSurveyFragment;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import java.lang.ref.WeakReference;

import app.integrity.LocaleUtils;

import crash.CrashReporter;

import tracing.PerformanceTracer;

import base.BaseActivity;

public class NPSActivity extends BaseActivity {
    public NPSActivity() {
        LocaleUtils.applyConfiguration(new WeakReference<>(this));
        CrashReporter.getInstance().setCustomKey("LocaleUtils", "LocaleUtils");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace myTrace = PerformanceTracer.startTrace("NPSActivity");
        super.onCreate(savedInstanceState);


        getWindow()
                .getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(LayoutIds.npsActivity);
        NpsSurveyFragment fragment = new NpsSurveyFragment();
        // Replace runs on every onCreate, so a recreated activity swaps any restored fragment for
        // a new one. commitAllowingStateLoss lets the commit go through even after state has been
        // saved.
        getSupportFragmentManager().beginTransaction().replace(ViewIds.fragmentContainer, fragment, "NPS").commitAllowingStateLoss();

        myTrace.stop();
    }
}
