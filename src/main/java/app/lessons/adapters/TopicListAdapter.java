/*
 * Shows category groups as selectable rows with a name, an item count label, a check box and a
 * background picked by the group's type. bindItem fills each row from the CategoryGroup at the
 * bound position and attaches two touch filters. The one on the card flips the check box and
 * reports the row's absolute position to the listener in the lazily created click holder. The one
 * on the info panel opens a HighlightDialog for the group's type. The check box shows isSelected()
 * at bind time, and the adapter does not write the toggled state back to the items.
 */
package app.lessons.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.widgets.textview.TextViewCustom;

import androidx.core.content.ContextCompat;
import app.dialogs.HighlightDialog;
import app.integrity.AlphaTouchListener;
import app.data.models.CategoryGroup;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import java.util.ArrayList;

public class TopicListAdapter extends RecyclerView.Adapter {

    // <editor-fold defaultstate="collapsed" desc="Variables">
    public LayoutInflater inflater;
    /**
     * Held by reference; getItemCount and bindItem read it directly, so the caller's changes show
     * on the next bind.
     */
    public ArrayList items;
    /**
     * A value of 2 labels the count with the words string; any other value uses the
     * question-amount string.
     */
    public int mode;

    /**
     * Null until setOnItemClickListener or ensureClickHolder runs; touches skip the callback while
     * it is null.
     */
    public TopicClickHolder clickHolder;
    public final Context context;
    // </editor-fold>

    public TopicListAdapter(Context mContext, int mMode, ArrayList array) {
        this.context = mContext;
        this.mode = mMode;
        this.items = array;
        this.inflater = LayoutInflater.from(mContext);
    }

    // <editor-fold defaultstate="collapsed" desc="Setters & Getters">
    public static TopicListAdapter.TopicClickHolder getClickHolder(TopicListAdapter adapter) {
        return adapter.clickHolder;
    }

    /**
     * Static accessor used by bindItem's label code and touch handlers to reach the adapter's
     * context.
     */
    public static Context getContext(TopicListAdapter adapter) {
        return adapter.context;
    }

    public interface TopicItemClickListener {
        boolean onItemClick(int index);
    }

    public static class TopicClickHolder {
        public TopicItemClickListener listener;

        public static TopicItemClickListener getListener(TopicClickHolder holder) {
            return holder.listener;
        }

        public static TopicItemClickListener setListener(TopicClickHolder holder, TopicItemClickListener listener) {
            holder.listener = listener;

            return holder.listener;
        }
    }

    public void setOnItemClickListener(TopicListAdapter.TopicItemClickListener listener) {
        TopicListAdapter.TopicClickHolder.setListener(ensureClickHolder(), listener);
    }

    /**
     * Creates the holder on the first call and returns the same one afterwards, so setting a
     * listener again replaces it in place.
     */
    public final TopicClickHolder ensureClickHolder() {
        if (clickHolder != null) {
            return clickHolder;
        }

        clickHolder = new TopicClickHolder();

        return clickHolder;
    }
    // </editor-fold>

    public static class TopicViewHolder extends RecyclerView.ViewHolder {

        /**
         * Caches nothing; bindItem finds every view in the row on each bind.
         */
        public TopicViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void bindItem(TopicViewHolder holder, int position) {
        View rootView = holder.itemView;

        CategoryGroup item = (CategoryGroup) items.get(position);

        final View panel = rootView.findViewById(ViewIds.topicCardView);
        final TextViewCustom topic = rootView.findViewById(ViewIds.title);
        final TextViewCustom description = rootView.findViewById(ViewIds.textQuestionLevel);
        final CheckBox checkBox = rootView.findViewById(ViewIds.topicCheckBox);
        final View infoPanel = rootView.findViewById(ViewIds.topic_info_panel);

        // The count is the size of the group's item list; for example, 8 items format the chosen
        // string with "8".
        String optionLabel = mode == 2 ? getContext(TopicListAdapter.this).getResources().getString(StringIds.words_mode, String.valueOf(item.getItems().size())) : getContext(TopicListAdapter.this).getResources().getString(StringIds.question_amount_mode, String.valueOf(item.getItems().size()));

        topic.setText(String.valueOf(item.getName()));
        description.setText(optionLabel);

        checkBox.setChecked(item.isSelected());

        new AlphaTouchListener(panel, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                // The box is toggled before the listener runs, so the row already shows its new
                // state when the callback fires.
                checkBox.toggle();

                if (getClickHolder(TopicListAdapter.this) != null) {
                    TopicItemClickListener listener = TopicListAdapter.TopicClickHolder.getListener(getClickHolder(TopicListAdapter.this));
                    // The absolute position is read at touch time, so it follows moves since the
                    // bind and counts across joined adapters.
                    listener.onItemClick(holder.getAbsoluteAdapterPosition());
                }

                return false;
            }
        });

        final ImageView background = (ImageView) rootView.findViewById(ViewIds.topicBackgroundImage);

        // Types 1 to 4 each select their own background drawable; any other type leaves the
        // image's background as it already was.
        switch (item.getType()) {
            case 1:
                background.setBackground(ContextCompat.getDrawable(context, ResourceIds.topicBackground1));
                break;
            case 2:
                background.setBackground(ContextCompat.getDrawable(context, ResourceIds.topicBackground2));
                break;
            case 3:
                background.setBackground(ContextCompat.getDrawable(context, ResourceIds.topicBackground3));
                break;
            case 4:
                background.setBackground(ContextCompat.getDrawable(context, ResourceIds.topicBackground4));
                break;
        }

        new AlphaTouchListener(infoPanel, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                HighlightDialog dialog = new HighlightDialog();
                // The dialog receives the type captured from this bind's item.
                dialog.show(getContext(TopicListAdapter.this), item.getType());
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type, the current list size, so a recycled holder can be bound
        // at any position.
        return items.size();
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return new TopicViewHolder(inflater.inflate(LayoutIds.fragment_topics_choose_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((TopicViewHolder) holder, position);
    }
}
