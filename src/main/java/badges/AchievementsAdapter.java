/*
 * Binds AchievementItem values to grid cells. onCreateViewHolder inflates a cell, BadgeHolder
 * finds its icon and title once, and onBindViewHolder fills them for a position. The list is kept
 * by reference, not copied, so the item count follows later changes to it, and those changes must
 * be announced through the adapter's notify methods.
 */
package badges;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.R;

import java.util.ArrayList;

/**
 * Grid of the badges a learner can earn (onboarding AchievementsFragment), one achievement_item
 * cell each.
 */
public class AchievementsAdapter extends RecyclerView.Adapter<AchievementsAdapter.BadgeHolder> {

    public final LayoutInflater inflater;
    public final ArrayList<AchievementItem> items;

    public AchievementsAdapter(Context context, ArrayList<AchievementItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @NonNull
    @Override
    public BadgeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BadgeHolder(inflater.inflate(R.layout.achievement_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BadgeHolder holder, int position) {
        AchievementItem item = items.get(position);
        holder.icon.setImageResource(item.getIconRes());
        holder.title.setText(item.getTitle());
        // Typeface and alpha are set on every bind, in both branches, because a recycled holder
        // keeps whatever the previous item left. A highlighted item gets bold text at full
        // opacity, and the others get normal text at 0.85.
        holder.title.setTypeface(null, item.isHighlighted() ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemView.setAlpha(item.isHighlighted() ? 1f : 0.85f);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class BadgeHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;

        public BadgeHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.achievementIcon);
            title = view.findViewById(R.id.titleText);
        }
    }
}
