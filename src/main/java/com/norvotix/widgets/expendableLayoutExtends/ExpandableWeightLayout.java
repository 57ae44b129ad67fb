/*
 * Switches between two ways of opening through weightParams(), which is checked on every measure
 * and every fraction change. When the layout sits in a LinearLayout with a positive weight,
 * applyFraction scales that weight and the children are measured at full height. Otherwise
 * everything goes to the height-based parent class. The first weight seen is kept in expandWeight
 * as the fully open value.
 */
package com.norvotix.widgets.expendableLayoutExtends;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * An expandable layout sized by its weight in a LinearLayout: it opens by animating its weight
 * from 0 to the weight it was given in the layout, so the other children give it room. Outside a
 * LinearLayout, or without a weight, it opens by its height like ExpandableRelativeLayout.
 */
public class ExpandableWeightLayout extends ExpandableRelativeLayout {

    // The weight the layout file gave; -1 until the layout params are first seen.
    public float expandWeight = -1;

    public ExpandableWeightLayout(Context context) {
        super(context);
    }

    public ExpandableWeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableWeightLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final LinearLayout.LayoutParams weightParams() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (!(params instanceof LinearLayout.LayoutParams)) return null;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) params;
        // The weight is captured only once, before any scaling, so a scaled weight is never taken
        // as the full one. Example: a weight of 2 gives expandWeight 2, and at fraction 0.5 the
        // params get weight 1.
        if (expandWeight < 0) expandWeight = lp.weight;
        return expandWeight > 0 ? lp : null;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // New params get the current fraction at once, so a collapsed layout does not appear at
        // full weight.
        if (weightParams() != null) applyFraction(fraction);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (weightParams() != null) {
            // The weight already gives the shown size.
            measureFull(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public final void measureFull(int widthMeasureSpec, int heightMeasureSpec) {
        float shown = fraction;
        // fraction is briefly set to 1 so the parent's onMeasure skips its height scaling, and the
        // animated value is restored afterwards.
        fraction = 1f;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        fraction = shown;
    }

    @Override
    public void applyFraction(float fraction) {
        LinearLayout.LayoutParams lp = weightParams();
        if (lp != null) {
            this.fraction = fraction;
            lp.weight = expandWeight * fraction;
            // Calling the superclass setLayoutParams bypasses this class's override, which would
            // call applyFraction again and recurse.
            super.setLayoutParams(lp);
        } else {
            super.applyFraction(fraction);
        }
    }
}
