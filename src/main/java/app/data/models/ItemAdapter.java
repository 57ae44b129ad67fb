/*
 * Binds a list of Item objects to rows built in code by ItemHolder.create: one horizontal row per
 * item, with an icon and three stacked texts. onBindViewHolder fills the row and wires its tap to
 * the listener, which reads the item again by adapter position. The adapter never changes a
 * selection itself. For the marking to change, the listener has to update the items and notify the
 * adapter.
 */
package app.data.models;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * List of Items to choose from (the onboarding goal step): per row the Item's image (its position
 * field holds the drawable), its description as the heading, subtitle and title below. Taps go to
 * the OnItemClickListener, which updates the selection; with checkable set the selected row is
 * marked.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemHolder> {

    public interface OnItemClickListener {
        void onItemClick(Item item, int position);
    }

    public final Context context;
    /**
     * Raw list; each element is cast to Item on bind and on click, so an element of any other type
     * fails there.
     */
    public final ArrayList items;
    public final boolean checkable;
    public OnItemClickListener clickListener;

    public ItemAdapter(Context context, ArrayList items, boolean checkable) {
        this.context = context;
        this.items = items;
        this.checkable = checkable;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ItemHolder.create(parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        Item item = (Item) items.get(position);
        // A position of 0 stands for no image and skips setImageResource.
        if (item.getPosition() != 0) {
            holder.image.setImageResource(item.getPosition());
        }
        holder.heading.setText(item.getDescription());
        holder.subtitle.setText(item.getSubtitle());
        holder.title.setText(item.getTitle());
        // Only checkable adapters mark rows: a selected row gets full opacity and a bold heading,
        // an unselected one 0.7 alpha. A list that is not checkable shows every row at full
        // opacity with a normal heading.
        boolean marked = checkable && item.isSelected();
        holder.itemView.setSelected(marked);
        holder.itemView.setAlpha(marked || !checkable ? 1f : 0.7f);
        holder.heading.setTypeface(null, marked ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemView.setOnClickListener(v -> {
            // The position is looked up when the row is tapped rather than taken from the bind,
            // because rows can move after binding; NO_POSITION (e.g. while the row is being
            // removed) ignores the tap.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && clickListener != null) {
                clickListener.onItemClick((Item) items.get(pos), pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView heading;
        public final TextView subtitle;
        public final TextView title;

        public ItemHolder(View row, ImageView image, TextView heading, TextView subtitle, TextView title) {
            super(row);
            this.image = image;
            this.heading = heading;
            this.subtitle = subtitle;
            this.title = title;
        }

        public static ItemHolder create(Context context) {
            // 12dp converted to pixels; e.g. at density 2.0 the padding is 24px and the icon is
            // 96px square (4 × padding).
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView image = new ImageView(context);
            int size = padding * 4;
            row.addView(image, new LinearLayout.LayoutParams(size, size));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, 0, 0);
            TextView heading = new TextView(context);
            heading.setTextSize(18);
            TextView subtitle = new TextView(context);
            TextView title = new TextView(context);
            texts.addView(heading);
            texts.addView(subtitle);
            texts.addView(title);
            // Width 0 with weight 1 lets the text column take all the width the icon leaves.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            return new ItemHolder(row, image, heading, subtitle, title);
        }
    }
}
