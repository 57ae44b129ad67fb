// Stand-in for CarouselLayoutManager's CenterScrollListener (the app names it carousel.SnapScrollListener
// and carousel.CarouselItemDecoration, pointed here): when a scroll stops, the nearest item is
// scrolled into the centre.
package carousel;

import androidx.recyclerview.widget.RecyclerView;

import com.mig35.carousellayoutmanager.CarouselLayoutManager;

public class SnapScrollListener extends RecyclerView.OnScrollListener {
    private boolean autoSet = true;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof CarouselLayoutManager)) {
            autoSet = true;
            return;
        }
        CarouselLayoutManager carousel = (CarouselLayoutManager) layoutManager;
        if (!autoSet && newState == RecyclerView.SCROLL_STATE_IDLE) {
            int offset = carousel.getOffsetCenterView();
            if (offset != 0) {
                if (carousel.getOrientation() == CarouselLayoutManager.VERTICAL) {
                    recyclerView.smoothScrollBy(0, offset);
                } else {
                    recyclerView.smoothScrollBy(offset, 0);
                }
            }
            autoSet = true;
        }
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
            autoSet = false;
        }
    }
}
