/*
 * Inherits all expanding and collapsing from ExpandableRelativeLayout unchanged; its constructors
 * only forward their arguments, so it starts collapsed and animates its height like its parent.
 */
package com.norvotix.widgets.expendableLayoutExtends;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The expandable part of a course card: opens for the selected course and closes for the others.
 */
public class NewExpandableRelativeLayout extends ExpandableRelativeLayout {

    public NewExpandableRelativeLayout(Context context) {
        super(context);
    }

    public NewExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewExpandableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
