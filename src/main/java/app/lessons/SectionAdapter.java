/*
 * Shows tutorial sections as rows whose title tap expands or collapses a panel listing the
 * section's children. The panel is not part of the row layout. buildSection creates an
 * ExpandableCardView with one inflated row per child and adds it to the row's containerAll, either
 * instantly on bind or animated on the first tap. Expanded state is kept in each TutorialItem's
 * selected flag, so it survives recycling, and taps go to the SectionListener in ListenerHolder.
 */
package app.lessons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.widgets.textview.TextViewCustom;

import com.norvotix.R;

import java.util.ArrayList;

import app.integrity.AlphaTouchListener;
import app.integrity.VideoTutorialManager;
import expandable.ExpandableCardView;

public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.SectionViewHolder> {

    public final Context context;
    public ArrayList<VideoTutorialManager.TutorialItem> items;
    public LayoutInflater inflater;
    /**
     * Null until setSectionListener is called; the touch handlers check it before use.
     */
    public ListenerHolder listenerHolder;

    public interface SectionListener {
        void onSectionToggled(int position, boolean expanded);
        void onChildSelected(int sectionId, int sectionPosition, VideoTutorialManager.TutorialItem child);
    }

    public static class ListenerHolder {
        public SectionListener listener;
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextViewCustom title;
        public ImageView arrow;

        public SectionViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.nameTV);
            arrow = itemView.findViewById(R.id.arrowView);
        }
    }

    public SectionAdapter(Context context, ArrayList<VideoTutorialManager.TutorialItem> topics) {
        this.context = context;
        this.items = topics;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSectionListener(SectionListener listener) {
        ensureListenerHolder().listener = listener;
    }

    /**
     * Creates the holder on first use and returns that same holder afterwards.
     */
    public final ListenerHolder ensureListenerHolder() {
        if (listenerHolder != null) {
            return listenerHolder;
        }

        listenerHolder = new ListenerHolder();
        return listenerHolder;
    }

    @NonNull
    @Override
    public SectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.section_single_item, parent, false);
        return new SectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SectionViewHolder holder, int position) {
        // The position is read once, and the touch lambdas below capture it as currentPosition.
        int currentPosition = position;
        VideoTutorialManager.TutorialItem topic = items.get(currentPosition);
        holder.title.setText(String.valueOf(topic.getName()));

        RelativeLayout containerAll = holder.itemView.findViewById(R.id.containerAll);
        ExpandableCardView expandable = (ExpandableCardView) containerAll.findViewById(R.id.expandable_layout);

        // A selected section gets its child panel built in place and not animated. Any panel left
        // in the recycled row from an earlier binding is removed first.
        if (expandable != null) {
            containerAll.removeView(expandable);
        }
        if (topic.isSelected()) {
            // This rotation is replaced by the zero-duration arrow animation at the end of the
            // method.
            holder.arrow.setRotation(180);
            buildSection(currentPosition, holder.itemView, topic.isSelected(), false);
        }

        // The first tap on a row with no panel builds one that animates open, and later taps
        // toggle the existing panel. The item's flag is updated either way, so a later bind
        // restores the state.
        new AlphaTouchListener(holder.itemView.findViewById(R.id.layTitle), true).setTouchFilter(view -> {
            boolean currentExpand;
            ExpandableCardView exp = (ExpandableCardView) holder.itemView.findViewById(R.id.expandable_layout);
            if (exp == null) {
                buildSection(currentPosition, holder.itemView, true, true);
                topic.setSelected(true);
                currentExpand = true;
            } else {
                currentExpand = !exp.isExpanded();
                exp.toggle();
                topic.setSelected(currentExpand);
            }

            // The arrow rotates to 90 when expanded and 270 when collapsed, over 250 ms.
            holder.arrow.animate().rotation(currentExpand ? 90.0F : 270.0F).setDuration(250).start();
            if (listenerHolder != null) {
                listenerHolder.listener.onSectionToggled(currentPosition, currentExpand);
            }
            return false;
        });

        // Brings the arrow to the stored state at once, with no visible animation.
        holder.arrow.animate().rotation(items.get(currentPosition).isSelected() ? 90.0F : 270.0F).setDuration(0).start();
    }

    /**
     * Each call adds a new panel with the id expandable_layout. The bind path removes any old
     * panel first and the tap path builds only when none is found, so a row holds one panel.
     */
    public final void buildSection(int position, View itemView, boolean selected, boolean animate) {
        RelativeLayout container = (RelativeLayout) itemView.findViewById(R.id.containerAll);
        ExpandableCardView expandable = new ExpandableCardView(context);
        expandable.setId(R.id.expandable_layout);
        expandable.setInterpolator(new AccelerateDecelerateInterpolator());

        LinearLayout childCont = new LinearLayout(context);
        childCont.setOrientation(LinearLayout.VERTICAL);
        childCont.setId(R.id.childCont);

        VideoTutorialManager videoTutorialManager = new VideoTutorialManager();
        for (int index = 0; index < items.get(position).getItems().size(); index++) {
            boolean watched = videoTutorialManager.isWatched(context, items.get(position).getId(), items.get(position).getItems().get(index).getId());
            VideoTutorialManager.TutorialItem child = items.get(position).getItems().get(index);

            // Inflated without a parent, so the child's root layout params from XML are dropped
            // and LinearLayout supplies defaults in addView.
            View childView = inflater.inflate(R.layout.section_child_item, null, false);
            TextViewCustom name = childView.findViewById(R.id.nameTV);
            ImageView icon = childView.findViewById(R.id.iconIV);

            int childIndex = index;
            // The handler reads items by position and childIndex when tapped, so it reports
            // whatever child sits at those indexes at that time.
            new AlphaTouchListener(childView, true).setTouchFilter(view -> {
                if (listenerHolder != null) {
                    listenerHolder.listener.onChildSelected(items.get(position).getId(), position, items.get(position).getItems().get(childIndex));
                }
                return false;
            });

            // A watched child gets the checked icon, any other child the lock icon.
            icon.setImageResource(watched ? R.drawable.icon_checked_step : R.drawable.ic_lock_retact);
            name.setText(String.valueOf(child.getName()));
            childCont.addView(childView, index);
        }

        expandable.addView(childCont, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(expandable, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (animate) {
            // 150 ms per child, capped at 300: one child gives 150 ms, two or more give 300 ms.
            expandable.setDuration(Math.min(300, items.get(position).getItems().size() * 150));
            expandable.expand();
        } else {
            // Without animation the panel is set straight to the given state; the bind path passes
            // true.
            expandable.setExpanded(selected);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // The view type follows the current number of sections
    @Override
    public int getItemViewType(int position) {
        // All rows get the same type at any moment, and onCreateViewHolder ignores the type, so
        // every row uses one layout.
        return items.size();
    }
}
