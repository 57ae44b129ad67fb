/*
 * Lists achievement levels as fixed-width cells with a name, a marked or unmarked placeholder
 * icon, and an icon bitmap loaded on a background thread and applied on the UI thread.
 * onBindViewHolder delegates to bindItem, which hides level-0 entries and otherwise fills the
 * cell, tags the icon and starts a BitmapLoader. setItems replaces the contents in place and lets
 * DiffUtil work out the change notifications, matching entries by level. Taps go to one optional
 * listener kept in a lazily created holder that is read at touch time.
 */
package app.dashboard3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.widgets.textview.TextViewCustom;

import app.integrity.AchievementManager;
import app.integrity.AlphaTouchListener;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;

import app.holders.ItemViewHolder;

public class ImageItemAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;

    /**
     * Holds the listener holder, not the click listener itself; it is null until setListener first
     * runs, and the click handler reaches the listener through it.
     */
    private ImageListenerHolder listener;
    /**
     * Kept by reference to the caller's list; setItems clears and refills this same list, so the
     * caller's list changes with it.
     */
    private ArrayList<AchievementManager.AchievementLevel> items;
    private final int itemWidth;
    private final int defaultColor;

    public ImageItemAdapter(Context context, ArrayList<AchievementManager.AchievementLevel> items, int w) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        itemWidth = w;
        // Resolved once here and used by BitmapLoader to tint the icons of unmarked levels.
        defaultColor = ContextCompat.getColor(context, ColorRes.iconTint);
    }

    public void setListener(ImageItemClickListener listener) {
        ensureListenerHolder().listener = listener;
    }

    private ImageListenerHolder ensureListenerHolder() {
        if (listener != null) {
            return listener;
        }

        listener = new ImageListenerHolder();

        return listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(ResourceIds3.achievementItem, parent, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates an ItemViewHolder for every row.
        bindItem((ItemViewHolder) holder, position);
    }

    public void bindItem(ItemViewHolder visibleHolder, int visiblePosition) {
        // Reads the item by the position argument, which matches the row being bound.
        AchievementManager.AchievementLevel item = items.get(visiblePosition);

        // Level-0 entries keep their slot but draw nothing: INVISIBLE, unlike GONE, still takes up
        // layout space.
        if (item.level == 0) {
            visibleHolder.itemView.setVisibility(View.INVISIBLE);
        } else {
            visibleHolder.itemView.setVisibility(View.VISIBLE);

            ImageView icon = visibleHolder.itemView.findViewById(ResourceIds2.achievementIcon);
            TextViewCustom name = visibleHolder.itemView.findViewById(ResourceIds2.titleText);

            name.setText(item.name);

            // Shown at once as a placeholder; BitmapLoader replaces it later if a bitmap loads,
            // and it stays if loadIcon returns null.
            icon.setImageResource(item.marked ? ResourceIds.markedIcon : ResourceIds.unmarkedIcon);

            // Starts a new thread on every bind. The icon is tagged with its item so that a late
            // bitmap from an item it showed earlier is ignored.
            icon.setTag(item);
            new BitmapLoader(this, item, icon).start();

            // The handler captures this bind's item and reads the holder field at touch time, so a
            // listener set after binding is still used.
            new AlphaTouchListener(visibleHolder.itemView, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    if (listener != null && listener.listener != null) {
                        listener.listener.onItemClick(item);
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList<AchievementManager.AchievementLevel> newItems) {
        // The callback compares copies of both lists, so the clear and refill below cannot change
        // what it compares.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                new ImageDiffCallback(new ArrayList<>(items), new ArrayList<>(newItems))
        );

        // Copying newItems first matters when the caller passes this adapter's own list:
        // items.clear() would otherwise empty newItems before addAll reads it.
        ArrayList<AchievementManager.AchievementLevel> newCopy = new ArrayList<>(newItems);
        items.clear();
        items.addAll(newCopy);

        diffResult.dispatchUpdatesTo(this);
    }

    public interface ImageItemClickListener {
        void onItemClick(AchievementManager.AchievementLevel item);
    }

    private static class ImageListenerHolder {

        private ImageItemClickListener listener;

    }

    private class ImageDiffCallback extends DiffUtil.Callback {
        private final ArrayList<AchievementManager.AchievementLevel> oldList;
        private final ArrayList<AchievementManager.AchievementLevel> newList;

        public ImageDiffCallback(@NonNull ArrayList<AchievementManager.AchievementLevel> oldList,
                                 @NonNull ArrayList<AchievementManager.AchievementLevel> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            AchievementManager.AchievementLevel oldItem = oldList.get(oldItemPosition);
            AchievementManager.AchievementLevel newItem = newList.get(newItemPosition);
            return oldItem.level == newItem.level;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            AchievementManager.AchievementLevel oldItem = oldList.get(oldItemPosition);
            AchievementManager.AchievementLevel newItem = newList.get(newItemPosition);
            return oldItem.equals(newItem);
        }
    }

    /**
     * Runs loadIcon off the UI thread, then posts the result back; view.getContext() must be an
     * Activity for the runOnUiThread cast to succeed.
     */
    private class BitmapLoader extends Thread {
        private final ImageItemAdapter adapter;
        private final AchievementManager.AchievementLevel item;
        private final ImageView view;

        public BitmapLoader(ImageItemAdapter adapter, AchievementManager.AchievementLevel item, ImageView view) {
            this.adapter = adapter;
            this.item = item;
            this.view = view;
        }

        @Override
        public void run() {
            final Bitmap bitmap = item.loadIcon(view.getContext());

            // A null bitmap posts nothing, which leaves the placeholder icon and its tint
            // unchanged.
            if (bitmap != null) {
                ((Activity) view.getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view.getTag() != item) {
                            return;
                        }
                        view.setImageBitmap(bitmap);
                        // Marked levels show the bitmap in its own colors; unmarked ones are
                        // recolored to defaultColor with SRC_IN, which keeps the bitmap's shape
                        // and replaces its colors.
                        if (item.marked) {
                            view.clearColorFilter();
                        } else {
                            view.setColorFilter(adapter.defaultColor, PorterDuff.Mode.SRC_IN);
                        }
                    }
                });
            }
        }
    }
}
