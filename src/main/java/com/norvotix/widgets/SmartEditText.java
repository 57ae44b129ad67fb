/*
 * Adds no behaviour to AppCompatEditText: each constructor hands its arguments to the matching
 * superclass constructor, so inflating it from XML works like inflating the plain widget.
 */
package com.norvotix.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The games' answer field: an edit text that the games watch for typed letters and that
 * wpActivity.showSoftKeyboard focuses.
 */
public class SmartEditText extends AppCompatEditText {

    public SmartEditText(Context context) {
        super(context);
    }

    public SmartEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
