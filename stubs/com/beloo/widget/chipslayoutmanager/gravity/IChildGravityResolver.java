// Stand-in for ChipsLayoutManager's IChildGravityResolver (the app also names it u5.n_2, its
// minified name, pointed here): the gravity of one item inside its row. Callers override either
// getItemGravity or its minified name a; the layout manager asks getItemGravity.
package com.beloo.widget.chipslayoutmanager.gravity;

import android.view.Gravity;

public interface IChildGravityResolver {
    /**
     * getItemGravity is abstract in the library; here both methods default to Gravity.NO_GRAVITY.
     */
    default int getItemGravity(int position) {
        return a(position);
    }

    default int a(int position) {
        return Gravity.NO_GRAVITY;
    }
}
