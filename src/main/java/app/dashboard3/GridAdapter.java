/*
 * Shows category groups as square grid cells, each with a type-dependent icon and a count of the
 * group's items, and reports taps to one optional click listener. onCreateViewHolder sizes each
 * inflated cell to the constructor's square size, and onBindViewHolder fills it from the list by
 * position. The listener sits in a lazily created holder that the touch handlers read only when a
 * touch happens, so a listener set after cells are bound still takes effect.
 */
package app.dashboard3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;

import app.data.models.CategoryGroup;
import app.integrity.AlphaTouchListener;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIds4;

import java.util.ArrayList;

import app.holders.ItemViewHolder;

public class GridAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<CategoryGroup> items;
    private final int spanCount;
    private final int itemSize;

    /**
     * Stays null until setItemListener first runs; the touch handler checks it and its listener
     * for null before calling.
     */
    private GridListenerHolder listenerHolder;

    public GridAdapter(Context context, int spanCount, ArrayList<CategoryGroup> items, int size) {
        this.spanCount = spanCount;
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.itemSize = size;
    }

    public void setItemListener(GridItemClickListener l) {
        ensureListenerHolder().listener = l;
    }

    private GridListenerHolder ensureListenerHolder() {
        if (listenerHolder != null) {
            return listenerHolder;
        }

        listenerHolder = new GridListenerHolder();

        return listenerHolder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(ResourceIds3.groupItem, parent, false);
        // Forces every cell to itemSize by itemSize pixels, overriding whatever size the inflated
        // layout declares.
        view.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Uses the position argument, which matches the row being bound.
        CategoryGroup item = items.get(position);

        ImageView icon = holder.itemView.findViewById(ResourceIds2.groupIcon);
        TextViewCustom count = holder.itemView.findViewById(ResourceIds2.groupCountText);

        // Types 1, 2 and 3 each have their own icon; any other type value falls back to the shared
        // other icon.
        icon.setImageResource(
                item.getType() == 1 ? ResourceIds.groupIconOne :
                        (item.getType() == 2 ? ResourceIds.groupIconTwo :
                                (item.getType() == 3 ? ResourceIds.groupIconThree :
                                        ResourceIds.groupIconOther))
        );

        // The format string depends on whether the grid has exactly two columns. Both receive the
        // theme text color as hex and the group's item count, so a group holding 7 items passes
        // "7" as the second argument.
        count.setTextHtml(
                context.getResources().getString(
                        spanCount == 2 ? ResourceIds4.groupCountSpanTwo : ResourceIds4.groupCountDefault,
                        AppUtils.getTextColorHex(context), String.valueOf(item.getItems().size())
                )
        );

        // A touch listener is attached on each bind and captures the group bound here, which is
        // what a tap reports.
        new AlphaTouchListener(holder.itemView, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                if (listenerHolder != null && listenerHolder.listener != null) {
                    listenerHolder.listener.onItemClick(item);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface GridItemClickListener {
        void onItemClick(CategoryGroup group);
    }

    private static class GridListenerHolder {

        private GridItemClickListener listener;

    }
}
