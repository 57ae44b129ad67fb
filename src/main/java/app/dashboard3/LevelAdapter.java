package app.dashboard3;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds3;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;

import app.holders.ItemViewHolder;

import app.items.DayItem;

/**
 * An {@link RecyclerView.Adapter} subclass for displaying a list of {@link DayItem} entries,
 * each shown as a label on a background.
 *
 * The adapter supports two modes: light and dark appearances, each with specific resources
 * applied to the label and background accordingly. It also optionally animates the selected item.
 */
public class LevelAdapter extends RecyclerView.Adapter {
    /**  List of {@link DayItem} entries to display. */
    private ArrayList<DayItem> items;

    private Context context;
    private LayoutInflater inflater;
    private int itemWidth;
    private final boolean animateSelected;
    private final boolean darkTheme;

    /**
     * Constructor for {@link LevelAdapter}.
     *
     * @param context The context used for resource inflation and access to features like colors and drawables.
     * @param items The list of {@link DayItem} objects to display.
     * @param w The preferred width of each item.
     * @param animateSelected Whether to animate the selected item.
     * @param darkTheme Whether to use the dark theme or not.
     */
    public LevelAdapter(Context context, ArrayList<DayItem> items, int w, boolean animateSelected, boolean darkTheme) {
        this.context = context;
        this.items = items;
        itemWidth = w;
        this.animateSelected = animateSelected;
        this.darkTheme = darkTheme;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Width is not set here. bindItem sets it on every bind.
        View view = inflater.inflate(ResourceIds3.dayItem, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    /**
     * Binds data to the ViewHolder for each item in the list.
     * This method applies different resources depending on whether the item is selected and whether the
     * dark theme is enabled.
     *
     * @param visibleHolder The {@link ItemViewHolder} to bind data to.
     * @param visiblePosition The position of the item in the list.
     */
    public void bindItem(ItemViewHolder visibleHolder, int visiblePosition) {
        // Reads the item by visiblePosition, which matches the row being bound.
        DayItem item = items.get(visiblePosition);

        // Overwrites the inflated width on each bind, so recycled views pick up this adapter's
        // width.
        ViewGroup.LayoutParams params = visibleHolder.itemView.getLayoutParams();
        params.width = itemWidth;
        visibleHolder.itemView.setLayoutParams(params);

        visibleHolder.label.setTypeface(
                item.isSelected() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT
        );

        visibleHolder.label.setText(item.getLabel());

        if (darkTheme) {
            // Text colour follows the selected state, while the background follows the highlighted
            // state. The two flags are independent.
            visibleHolder.label.setTextColor(ContextCompat.getColor(context, item.isSelected() ? ColorRes.darkSelectedText : ColorRes.darkText));
            visibleHolder.background.setBackground(ContextCompat.getDrawable(context, item.isHighlighted() ? ResourceIds.dayDarkHighlighted : ResourceIds.dayDark));
        } else {
            visibleHolder.label.setTextColor(ContextCompat.getColor(context, item.isSelected() ? ColorRes.lightSelectedText : ColorRes.lightText));
            visibleHolder.background.setBackground(ContextCompat.getDrawable(context, item.isHighlighted() ? ResourceIds.dayLightHighlighted : ResourceIds.dayLight));
        }

        // The animation runs on every bind of a selected item, so it replays each time that row is
        // rebound.
        if (animateSelected && item.isSelected()) {
            // Grows from 0 to 110% around the centre, starting after 500 ms and lasting 500 ms.
            // With no fill-after set, it snaps back to normal size when it ends.
            ScaleAnimation scaleAnimation = new ScaleAnimation(
                    0,1.1f,
                    0,1.1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
            );
            scaleAnimation.setDuration(500);
            scaleAnimation.setStartOffset(500);
            scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            visibleHolder.background.startAnimation(scaleAnimation);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
