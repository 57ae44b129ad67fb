/*
 * Shows a checkable list of lessons. Each row is titled with the LessonItem's prefix followed by
 * its title, and its check box is set from isSelected(). bindItem fills the cached views of a
 * LessonViewHolder and attaches a touch filter that inverts the box and reports the row's current
 * binding position to the listener kept in a lazily created click holder. The adapter never writes
 * selection back to the items.
 */
package app.lessons.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.integrity.AlphaTouchListener;
import models.LessonItem;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import java.util.ArrayList;

public class LessonListAdapter extends RecyclerView.Adapter {

    // <editor-fold defaultstate="collapsed" desc="Variables">
    public final ArrayList items;
    public final LayoutInflater inflater;

    /**
     * Null until setOnItemClickListener or ensureClickHolder is first called.
     */
    public ClickHolder clickHolder;
    // </editor-fold>

    public LessonListAdapter(Context context, ArrayList array) {
        // The list is held by reference; getItemCount and bindItem read it directly, so the
        // caller's changes appear on the next bind.
        this.items = array;
        this.inflater = LayoutInflater.from(context);
    }

    // <editor-fold defaultstate="collapsed" desc="Setters & Getters">
    public static LessonListAdapter.ClickHolder getClickHolder(LessonListAdapter adapter) {
        return adapter.clickHolder;
    }

    public interface ItemClickListener {
        boolean onItemClick(int index);
    }

    public static class ClickHolder {
        public ItemClickListener listener;

        public static LessonListAdapter.ItemClickListener getListener(ClickHolder holder) {
            return holder.listener;
        }

        public static LessonListAdapter.ItemClickListener setListener(ClickHolder holder, ItemClickListener listener) {
            holder.listener = listener;

            return holder.listener;
        }
    }

    public void setOnItemClickListener(LessonListAdapter.ItemClickListener listener) {
        LessonListAdapter.ClickHolder.setListener(ensureClickHolder(), listener);
    }

    /**
     * Returns the existing holder when there is one, so setOnItemClickListener replaces the
     * listener inside a single holder.
     */
    public final ClickHolder ensureClickHolder() {
        if (clickHolder != null) {
            return clickHolder;
        }

        clickHolder = new ClickHolder();

        return clickHolder;
    }
    // </editor-fold>

    public static class LessonViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public CheckBox checkBox;

        /**
         * Caches the title and check box once per created row, so binding does not search the view
         * tree.
         */
        public LessonViewHolder(View itemView) {
            super(itemView);

            this.title = itemView.findViewById(ViewIds.title);
            this.checkBox = itemView.findViewById(ViewIds.check_box);
        }
    }

    public void bindItem(LessonViewHolder holder, int position) {
        // Reads the item at the position argument, which matches the row being bound even while
        // updates are pending.
        LessonItem item = (LessonItem) items.get(position);

        // Example: prefix "1. " and title "Greetings" give "1. Greetings".
        holder.title.setText(item.getPrefix() + item.getTitle());
        holder.checkBox.setChecked(item.isSelected());

        new AlphaTouchListener(holder.itemView, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                // The box is flipped before the listener is called, so the row already shows its
                // new state by then.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());

                // The holder can exist while its listener is still null, so both are checked
                // before the call.
                if (getClickHolder(LessonListAdapter.this) != null
                        && ClickHolder.getListener(getClickHolder(LessonListAdapter.this)) != null) {
                    ItemClickListener listener = ClickHolder.getListener(getClickHolder(LessonListAdapter.this));
                    // Read at touch time, so the index follows any moves since the bind; a row
                    // being removed gives RecyclerView.NO_POSITION (-1).
                    listener.onItemClick(holder.getBindingAdapterPosition());
                }

                return false;
            }
        });
    }

    @Override
    public LessonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LessonViewHolder(inflater.inflate(LayoutIds.dialog_chapters_items, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one view type, the current list size, so holders can be reused at any
        // position.
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((LessonViewHolder) holder, position);
    }
}
