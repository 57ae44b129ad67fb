/*
 * Shows chapters as rows with a topic, a description and a check box, each taken from a
 * ChapterItem in the items list. onBindViewHolder casts the holder and hands it to bindItem, which
 * looks up the row's views, fills them and attaches a touch filter to the row. A touch flips the
 * check box and reports the row's current binding position to the listener in the lazily created
 * click holder. The check box shows item.isSelected() at bind time, and the adapter never writes
 * the toggled state back to the items.
 */
package app.lessons.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.widgets.textview.TextViewCustom;

import app.integrity.AlphaTouchListener;
import models.ChapterItem;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import java.util.ArrayList;

public class ChapterListAdapter extends RecyclerView.Adapter {

    // <editor-fold defaultstate="collapsed" desc="Variables">
    public ArrayList items;
    public LayoutInflater inflater;

    /**
     * Null until setOnItemClickListener or ensureClickHolder first runs; touches skip the callback
     * while it is null.
     */
    public ChapterClickHolder clickHolder;
    // </editor-fold>

    public ChapterListAdapter(Context context, ArrayList array) {
        // The list is kept by reference, so changes the caller makes to it appear on the next bind
        // and in getItemCount.
        this.items = array;
        this.inflater = LayoutInflater.from(context);
    }

    // <editor-fold defaultstate="collapsed" desc="Setters & Getters">
    public static ChapterListAdapter.ChapterClickHolder getClickHolder(ChapterListAdapter adapter) {
        return adapter.clickHolder;
    }

    public interface ChapterItemClickListener {
        boolean onItemClick(int index);
    }

    /**
     * The touch handler looks this holder and its listener up at touch time, so a listener set
     * after rows are already bound is still reached.
     */
    public static class ChapterClickHolder {
        public ChapterItemClickListener listener;

        public static ChapterItemClickListener getListener(ChapterClickHolder holder) {
            return holder.listener;
        }

        public static ChapterItemClickListener setListener(ChapterClickHolder holder, ChapterItemClickListener listener) {
            holder.listener = listener;

            return holder.listener;
        }
    }

    public void setOnItemClickListener(ChapterListAdapter.ChapterItemClickListener listener) {
        ChapterListAdapter.ChapterClickHolder.setListener(ensureClickHolder(), listener);
    }

    /**
     * Creates the holder on the first call and returns the same instance afterwards, so calling
     * setOnItemClickListener again replaces the listener inside one holder.
     */
    public final ChapterClickHolder ensureClickHolder() {
        if (clickHolder != null) {
            return clickHolder;
        }

        clickHolder = new ChapterClickHolder();

        return clickHolder;
    }
    // </editor-fold>

    public static class ChapterViewHolder extends RecyclerView.ViewHolder {

        public ChapterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void bindItem(ChapterViewHolder holder, int position) {
        View rootView = holder.itemView;

        // Uses the position argument, which matches the row being bound even while updates are
        // pending.
        ChapterItem item = (ChapterItem) items.get(position);

        final View parent = rootView.findViewById(ViewIds.cl_chapter_item);
        final TextViewCustom topic = rootView.findViewById(ViewIds.title);
        final TextViewCustom chapter = rootView.findViewById(ViewIds.textQuestionLevel);
        final CheckBox checkBox = rootView.findViewById(ViewIds.chb_dialog_chapter_choose_chapter);

        checkBox.setChecked(item.isSelected());

        topic.setText(item.getTopic());

        chapter.setText(item.getDescription());

        new AlphaTouchListener(parent, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                // The box is flipped before the listener runs, so the row already shows its new
                // state when the callback fires.
                checkBox.toggle();

                if (getClickHolder(ChapterListAdapter.this) != null) {
                    ChapterItemClickListener listener = ChapterListAdapter.ChapterClickHolder.getListener(getClickHolder(ChapterListAdapter.this));
                    // The position is read at touch time, so it follows moves made since the bind;
                    // a row being removed gives RecyclerView.NO_POSITION (-1).
                    listener.onItemClick(holder.getBindingAdapterPosition());
                }

                return false;
            }
        });
    }

    @Override
    public ChapterListAdapter.ChapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChapterListAdapter.ChapterViewHolder(inflater.inflate(LayoutIds.fragment_choose_chapter_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a recycled holder is only ever rebound at the
        // position it was created for.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ChapterListAdapter.ChapterViewHolder) holder, position);
    }
}
