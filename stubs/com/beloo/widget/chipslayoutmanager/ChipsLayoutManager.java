// Stand-in for ChipsLayoutManager (com.beloo.widget:chipslayoutmanager, not served): a RecyclerView
// layout manager that puts items in rows (HORIZONTAL orientation; VERTICAL is laid out the same),
// wrapping to a new row when the next item does not fit or the row holds maxViewsInRow items.
// Rows are placed by the row strategy (STRATEGY_DEFAULT start-aligned, STRATEGY_FILL_SPACE spread,
// STRATEGY_FILL_VIEW widened, STRATEGY_CENTER centred with even gaps, STRATEGY_CENTER_DENSE
// centred together); withLastRow(false) leaves the last row start-aligned. Each item sits at the
// top, centre or bottom of its row as the gravity resolver (or child gravity) says. With scrolling
// enabled, content taller than the view scrolls vertically. Minified builder members as the
// callers name them: d3(context) newBuilder; a() build, b() setChildGravity,
// c() setGravityResolver, d() setMaxViewsInRow, e() setOrientation, f() setRowStrategy,
// g() setScrollingEnabled, h() withLastRow.
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver;

import java.util.ArrayList;
import java.util.List;

public class ChipsLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;

    public static final int STRATEGY_DEFAULT = 1;
    public static final int STRATEGY_FILL_VIEW = 2;
    public static final int STRATEGY_FILL_SPACE = 4;
    public static final int STRATEGY_CENTER = 5;
    public static final int STRATEGY_CENTER_DENSE = 6;

    private int childGravity = Gravity.CENTER_VERTICAL;
    private IChildGravityResolver gravityResolver;
    private int maxViewsInRow = Integer.MAX_VALUE;
    private int orientation = HORIZONTAL;
    private int rowStrategy = STRATEGY_DEFAULT;
    private boolean scrollingEnabled = true;
    private boolean withLastRow;

    private int scrollOffset;
    private int contentHeight;

    private ChipsLayoutManager() {
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here, while the library's builder passes it to the layout manager
        // it creates.
        return new Builder();
    }

    public static Builder d3(Context context) {
        return newBuilder(context);
    }

    public static final class Builder {
        private final ChipsLayoutManager manager = new ChipsLayoutManager();

        public Builder b(int gravity) {
            manager.childGravity = gravity;
            return this;
        }

        public Builder setChildGravity(int gravity) {
            return b(gravity);
        }

        public Builder c(IChildGravityResolver resolver) {
            manager.gravityResolver = resolver;
            return this;
        }

        public Builder setGravityResolver(IChildGravityResolver resolver) {
            return c(resolver);
        }

        public Builder d(int maxViewsInRow) {
            manager.maxViewsInRow = maxViewsInRow > 0 ? maxViewsInRow : Integer.MAX_VALUE;
            return this;
        }

        public Builder e(int orientation) {
            manager.orientation = orientation;
            return this;
        }

        public Builder f(int rowStrategy) {
            manager.rowStrategy = rowStrategy;
            return this;
        }

        public Builder g(boolean scrollingEnabled) {
            manager.scrollingEnabled = scrollingEnabled;
            return this;
        }

        public Builder h(boolean withLastRow) {
            manager.withLastRow = withLastRow;
            return this;
        }

        public ChipsLayoutManager a() {
            return manager;
        }

        public ChipsLayoutManager build() {
            return a();
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        List<List<View>> rows = new ArrayList<>();
        List<View> row = new ArrayList<>();
        int rowWidth = 0;
        // Every item is bound, measured and laid out on each pass, and none is recycled when it
        // leaves the screen. The library lays out only the rows in view.
        for (int i = 0; i < count; i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int w = widthOf(view);
            if (!row.isEmpty() && (rowWidth + w > width || row.size() >= maxViewsInRow)) {
                rows.add(row);
                row = new ArrayList<>();
                rowWidth = 0;
            }
            row.add(view);
            rowWidth += w;
        }
        if (!row.isEmpty()) {
            rows.add(row);
        }

        int top = getPaddingTop();
        for (int r = 0; r < rows.size(); r++) {
            top += layoutRow(rows.get(r), top, width, r == rows.size() - 1 && !withLastRow);
        }
        contentHeight = top - getPaddingTop();
        int maxOffset = Math.max(0, contentHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset));
        offsetChildrenVertical(-scrollOffset);
    }

    private int widthOf(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
    }

    private int heightOf(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
    }

    /** Places one row at top; returns its height. */
    private int layoutRow(List<View> row, int top, int width, boolean startAligned) {
        int used = 0;
        int height = 0;
        for (View view : row) {
            used += widthOf(view);
            height = Math.max(height, heightOf(view));
        }
        int extra = Math.max(0, width - used);
        int n = row.size();
        int strategy = startAligned ? STRATEGY_DEFAULT : rowStrategy;
        int left = getPaddingLeft();
        int gap = 0;
        int widen = 0;
        switch (strategy) {
            case STRATEGY_CENTER:
                gap = extra / (n + 1);
                left += gap;
                break;
            case STRATEGY_CENTER_DENSE:
                left += extra / 2;
                break;
            case STRATEGY_FILL_SPACE:
                gap = n > 1 ? extra / (n - 1) : 0;
                break;
            case STRATEGY_FILL_VIEW:
                widen = extra / n;
                break;
            default:
                break;
        }
        for (View view : row) {
            int w = widthOf(view) + widen;
            int h = heightOf(view);
            int gravity = gravityResolver != null ? gravityResolver.getItemGravity(getPosition(view)) : childGravity;
            int y = top;
            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.CENTER_VERTICAL:
                    y += (height - h) / 2;
                    break;
                case Gravity.BOTTOM:
                    y += height - h;
                    break;
                default:
                    break;
            }
            layoutDecoratedWithMargins(view, left, y, left + w, y + h);
            left += w + gap;
        }
        return height;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollingEnabled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxOffset = Math.max(0, contentHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
        int target = Math.max(0, Math.min(scrollOffset + dy, maxOffset));
        int delta = target - scrollOffset;
        scrollOffset = target;
        offsetChildrenVertical(-delta);
        return delta;
    }
}
