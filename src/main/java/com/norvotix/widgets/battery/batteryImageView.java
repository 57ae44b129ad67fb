/*
 * Adds nothing to AppCompatImageView: its constructors only forward to the matching superclass
 * ones, so it behaves as a plain image view and shows whatever drawable is set on it.
 */
package com.norvotix.widgets.battery;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The battery icon of a search row: an image view whose picture (empty, partial or one of the
 * level images) the adapters set from the word's learning progress.
 */
public class batteryImageView extends AppCompatImageView {

    public batteryImageView(Context context) {
        super(context);
    }

    public batteryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public batteryImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
