// Stand-in for CarouselLayoutManager (com.mig35:carouselayoutmanager, not served): a RecyclerView
// layout manager that shows one item in the centre of the scroll axis (VERTICAL or HORIZONTAL) with
// its neighbours beside it, each item a step of one item size away; with circleLayout the list wraps
// around. Scrolling moves the wheel; the item nearest the centre is the selected one, and each change
// of it is posted to the selection listeners. Minified members as the callers name them:
// R2(postLayoutListener) setPostLayoutListener (a_2 = the zoom listener), s2(listener)
// addOnItemSelectionListener; f_2.a(position) onCenterItemChanged.
package com.mig35.carousellayoutmanager;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CarouselLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    /** Told the adapter position of the new centre item. */
    public interface f_2 {
        void a(int adapterPosition);
    }

    private final int orientation;
    private final boolean circleLayout;
    private final List<f_2> selectionListeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private a_2 postLayoutListener;

    /** Scroll position in items: 0 = item 0 in the centre. */
    private float scrollPosition;
    private int itemSize;
    private int centerItemPosition = RecyclerView.NO_POSITION;

    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        this.orientation = orientation;
        this.circleLayout = circleLayout;
    }

    public int getOrientation() {
        return orientation;
    }

    public void R2(a_2 listener) {
        postLayoutListener = listener;
        requestLayout();
    }

    public void s2(f_2 listener) {
        selectionListeners.add(listener);
    }

    public int getCenterItemPosition() {
        return centerItemPosition;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL && getChildCount() > 0;
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL && getChildCount() > 0;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler, state);
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (itemSize <= 0 || state.getItemCount() == 0) {
            return 0;
        }
        float target = scrollPosition + (float) delta / itemSize;
        if (!circleLayout) {
            target = Math.max(0, Math.min(target, state.getItemCount() - 1));
        }
        int consumed = Math.round((target - scrollPosition) * itemSize);
        scrollPosition = target;
        fill(recycler, state);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        scrollPosition = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        int distance = Math.round(shortestDiff(position, state.getItemCount()) * itemSize);
        if (orientation == VERTICAL) {
            recyclerView.smoothScrollBy(0, distance);
        } else {
            recyclerView.smoothScrollBy(distance, 0);
        }
    }

    /** Pixels the centre item is away from the centre (what a snap must scroll). */
    public int getOffsetCenterView() {
        int count = getItemCount();
        return count == 0 ? 0 : Math.round(shortestDiff(Math.round(scrollPosition), count) * itemSize);
    }

    /** Signed items from the scroll position to the given one (the short way round in a circle). */
    private float shortestDiff(int position, int count) {
        float diff = position - scrollPosition;
        if (circleLayout && count > 0) {
            diff = diff % count;
            if (diff > count / 2f) {
                diff -= count;
            } else if (diff < -count / 2f) {
                diff += count;
            }
        }
        return diff;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            selectCenter(RecyclerView.NO_POSITION);
            return;
        }
        if (!circleLayout) {
            scrollPosition = Math.max(0, Math.min(scrollPosition, state.getItemCount() - 1));
        }
        fill(recycler, state);
    }

    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        boolean vertical = orientation == VERTICAL;
        int start = vertical ? getPaddingTop() : getPaddingLeft();
        int length = (vertical ? getHeight() - getPaddingBottom() : getWidth() - getPaddingRight()) - start;
        int crossStart = vertical ? getPaddingLeft() : getPaddingTop();
        int crossLength = (vertical ? getWidth() - getPaddingRight() : getHeight() - getPaddingBottom()) - crossStart;

        View first = recycler.getViewForPosition(0);
        addView(first);
        measureChildWithMargins(first, 0, 0);
        itemSize = Math.max(1, vertical ? getDecoratedMeasuredHeight(first) : getDecoratedMeasuredWidth(first));
        detachAndScrapView(first, recycler);

        // Items reach out to the view's edges (padding included), nearest ones added last (on top).
        int reach = (vertical ? getHeight() : getWidth()) / 2 / itemSize + 1;
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (Math.abs(shortestDiff(i, count)) <= reach) {
                positions.add(i);
            }
        }
        positions.sort((a, b) -> Float.compare(Math.abs(shortestDiff(b, count)), Math.abs(shortestDiff(a, count))));
        for (int position : positions) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int main = vertical ? getDecoratedMeasuredHeight(view) : getDecoratedMeasuredWidth(view);
            int cross = vertical ? getDecoratedMeasuredWidth(view) : getDecoratedMeasuredHeight(view);
            float diff = shortestDiff(position, count);
            int mainStart = Math.round(start + (length - main) / 2f + diff * itemSize);
            int crossOffset = crossStart + (crossLength - cross) / 2;
            if (vertical) {
                layoutDecorated(view, crossOffset, mainStart, crossOffset + cross, mainStart + main);
            } else {
                layoutDecorated(view, mainStart, crossOffset, mainStart + main, crossOffset + cross);
            }
            if (postLayoutListener != null) {
                postLayoutListener.transformChild(view, diff);
            }
        }
        // Views left in the scrap (scrolled out of reach) go back to the pool.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
        int center = Math.round(scrollPosition) % count;
        selectCenter(center < 0 ? center + count : center);
    }

    private void selectCenter(final int position) {
        if (position == centerItemPosition) {
            return;
        }
        centerItemPosition = position;
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        mainHandler.post(() -> {
            for (f_2 listener : new ArrayList<>(selectionListeners)) {
                listener.a(position);
            }
        });
    }
}
