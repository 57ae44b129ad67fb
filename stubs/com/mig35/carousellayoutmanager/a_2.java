// Stand-in for CarouselLayoutManager's CarouselZoomPostLayoutListener (minified a_2): after each
// layout, items shrink with their distance from the centre (scale 1 - multiplier * distance in
// items, never below 0).
package com.mig35.carousellayoutmanager;

import android.view.View;

public class a_2 {
    private final float scaleMultiplier;

    public a_2(float scaleMultiplier) {
        this.scaleMultiplier = scaleMultiplier;
    }

    /** itemPositionToCenterDiff: how many items this one is from the centre (signed). */
    public void transformChild(View child, float itemPositionToCenterDiff) {
        float scale = Math.max(0f, 1f - scaleMultiplier * Math.abs(itemPositionToCenterDiff));
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
