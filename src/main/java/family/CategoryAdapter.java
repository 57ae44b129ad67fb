/*
 * Adapter for a list of groups, each rendered as one row holding its packages. onBindViewHolder
 * fills the group header and then inflates one row per package into the holder's container. It
 * picks the text by package type, type 2 versus all others. The listener gets the package and its
 * index inside its group; choosing and redrawing is left to it.
 */
package family;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.R;
import com.norvotix.widgets.textview.TextViewCustom;

import java.util.ArrayList;

import app.models.LevelItem;
import models.LevelGroup;

/**
 * The hint shop list (HintShopFragment): one row per group (type 2 bought packages, which have no
 * art or text of their own; 4 free hints and 5 free coins, paid with collected coins) holding its
 * packages. A package shows what it gives and its price (the store price for bought packages, the
 * coins for the others); the chosen package (isEnabled) is checked. Tapping a package tells the
 * listener, which chooses it and redraws the list.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.GroupHolder> {

    /**
     * position is the package's index inside its group, not the adapter position.
     */
    public interface ItemClickListener {
        void onItemClick(int position, LevelItem item);
    }

    public final Context context;
    public final ArrayList<LevelGroup> groups;
    public ItemClickListener listener;

    public CategoryAdapter(Context context, ArrayList<LevelGroup> groups) {
        this.context = context;
        // The caller's list is kept by reference, so its changes appear after a notify; null
        // becomes an empty list.
        this.groups = groups != null ? groups : new ArrayList<>();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // One adapter row per group; packages are not separate adapter items.
        return groups.size();
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(context).inflate(R.layout.item_hint_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
        final LevelGroup group = groups.get(position);

        // The icon is hidden when the resource is 0.
        holder.icon.setVisibility(group.getIconRes() != 0 ? View.VISIBLE : View.GONE);
        if (group.getIconRes() != 0) holder.icon.setImageResource(group.getIconRes());
        // Holders are recycled, so the background is cleared for a group without one instead of
        // keeping the last group's background.
        if (group.getBackgroundRes() != 0) {
            holder.itemView.setBackgroundResource(group.getBackgroundRes());
        } else {
            holder.itemView.setBackground(null);
        }
        holder.title.setText(group.getTitle() != null ? group.getTitle() : "");
        // A null title or description hides its view; an empty string still shows it.
        holder.title.setVisibility(group.getTitle() != null ? View.VISIBLE : View.GONE);
        holder.description.setText(group.getDescription() != null ? group.getDescription() : "");
        holder.description.setVisibility(group.getDescription() != null ? View.VISIBLE : View.GONE);

        // Rows from the group this holder showed before are cleared first; without this, packages
        // would pile up on each rebind.
        holder.items.removeAllViews();
        // A group with null items shows only its header.
        if (group.getItems() == null) return;

        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < group.getItems().size(); i++) {
            final LevelItem item = group.getItems().get(i);
            final int itemPosition = i;
            View row = inflater.inflate(R.layout.item_hint_pack, holder.items, false);

            RadioButton check = row.findViewById(R.id.hint_row_check);
            TextViewCustom title = row.findViewById(R.id.hint_row_title);
            TextViewCustom value = row.findViewById(R.id.hint_row_value);

            check.setChecked(item.isEnabled());
            // Type 2 fills the title from position and count and shows the item's own title as the
            // price. Every other type fills it from level number and group id.
            if (item.getType() == 2) {
                // A bought package: hints and lives for the store price (its title).
                title.setText(context.getResources().getString(R.string.hint_pack_hints_lives, item.getPosition(), item.getCount()));
                value.setText(item.getTitle() != null ? item.getTitle() : "");
            } else {
                // Free hints or coins: the hints for the collected coins (groupId).
                title.setText(context.getResources().getString(R.string.hint_pack_hints, item.getLevelNumber()));
                value.setText(context.getResources().getString(R.string.hint_pack_coins, item.getGroupId()));
            }

            // itemPosition is fixed at bind time, and the rows are rebuilt on every bind. In a
            // group of three packages, tapping the second passes 1.
            row.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(itemPosition, item);
                }
            });
            holder.items.addView(row);
        }
    }

    /**
     * Holds the group's header views and the container for its package rows.
     */
    public static class GroupHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextViewCustom title;
        public final TextViewCustom description;
        public final LinearLayout items;

        public GroupHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.hint_group_icon);
            title = view.findViewById(R.id.hint_group_title);
            description = view.findViewById(R.id.hint_group_description);
            items = view.findViewById(R.id.hint_group_items);
        }
    }
}
