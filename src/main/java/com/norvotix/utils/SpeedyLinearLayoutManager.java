/*
 * Lays out a RecyclerView as LinearLayoutManager does, but smoothScrollToPosition uses a
 * LinearSmoothScroller whose speed comes from MILLISECONDS_PER_INCH, so long smooth scrolls finish
 * sooner.
 */
package com.norvotix.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager whose smoothScrollToPosition runs faster than the default one, so a
 * scroll to a far item (the current day, the last result) ends quickly.
 */
public class SpeedyLinearLayoutManager extends LinearLayoutManager {

    // Milliseconds to scroll one inch; the default scroller takes 25.
    public static final float MILLISECONDS_PER_INCH = 5f;

    public SpeedyLinearLayoutManager(Context context) {
        super(context);
    }

    public SpeedyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel. At 480 dpi this is 5 / 480 ≈ 0.0104 ms, so 1,000 pixels
                // are timed at about 11 ms, against about 52 ms at 25 ms per inch.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        // The target has to be set before startSmoothScroll; a scroller without a target position
        // cannot be started.
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
