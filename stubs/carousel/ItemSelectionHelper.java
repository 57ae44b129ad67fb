// Stand-in for CarouselLayoutManager's DefaultChildSelectionListener (the app names it
// carousel.ItemSelectionHelper and carousel.CarouselHelper, pointed here): a click on the centre
// item goes to the listener; a click on another item scrolls it into the centre.
package carousel;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mig35.carousellayoutmanager.CarouselLayoutManager;

public final class ItemSelectionHelper {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, CarouselLayoutManager layoutManager, View cardView);
    }

    private ItemSelectionHelper() {
    }

    public static void attach(final OnItemClickListener listener, final RecyclerView recyclerView,
                              final CarouselLayoutManager layoutManager) {
        final View.OnClickListener click = view -> {
            int position = recyclerView.getChildLayoutPosition(view);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (position == layoutManager.getCenterItemPosition()) {
                listener.onItemClicked(recyclerView, layoutManager, view);
            } else {
                recyclerView.smoothScrollToPosition(position);
            }
        };
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(click);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });
    }
}
