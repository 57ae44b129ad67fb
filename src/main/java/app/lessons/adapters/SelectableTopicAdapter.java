/*
 * Shows task groups as rows with an icon, a name, an item count label and a radio button set from
 * isSelected(). bindItem fills the row from the TaskGroup at the bound position and attaches a
 * touch filter to the card. A touch only reports the row's absolute adapter position to the
 * listener in the lazily created click holder and does not change the radio button. A new choice
 * therefore shows only after the items change and the row is bound again.
 */
package app.lessons.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.widgets.textview.TextViewCustom;

import androidx.core.content.ContextCompat;
import app.integrity.AlphaTouchListener;
import app.data.models.TaskGroup;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import java.util.ArrayList;

public class SelectableTopicAdapter extends RecyclerView.Adapter {

    // <editor-fold defaultstate="collapsed" desc="Variables">
    public ArrayList items;
    public LayoutInflater inflater;
    /**
     * A value of 2 labels the count as sentences; any other value labels it as words.
     */
    public int mode;

    /**
     * Null until setOnItemClickListener or ensureClickHolder runs; touches skip the callback while
     * it is null.
     */
    public SelectableClickHolder clickHolder;
    public final Context context;
    // </editor-fold>

    public SelectableTopicAdapter(Context mContext, int mMode, ArrayList array) {
        this.context = mContext;
        this.mode = mMode;
        // The list is held by reference and read on every bind and count.
        this.items = array;
        this.inflater = LayoutInflater.from(mContext);
    }

    // <editor-fold defaultstate="collapsed" desc="Setters & Getters">
    public static SelectableTopicAdapter.SelectableClickHolder getClickHolder(SelectableTopicAdapter adapter) {
        return adapter.clickHolder;
    }

    public interface SelectableItemClickListener {
        boolean onItemClick(int index);
    }

    public static class SelectableClickHolder {
        public SelectableItemClickListener listener;

        public static SelectableItemClickListener getListener(SelectableClickHolder holder) {
            return holder.listener;
        }

        public static SelectableItemClickListener setListener(SelectableClickHolder holder, SelectableItemClickListener listener) {
            holder.listener = listener;

            return holder.listener;
        }
    }

    public void setOnItemClickListener(SelectableTopicAdapter.SelectableItemClickListener listener) {
        SelectableTopicAdapter.SelectableClickHolder.setListener(ensureClickHolder(), listener);
    }

    /**
     * Lazily creates one holder and reuses it, so later listeners replace earlier ones.
     */
    public final SelectableClickHolder ensureClickHolder() {
        if (clickHolder != null) {
            return clickHolder;
        }

        clickHolder = new SelectableClickHolder();

        return clickHolder;
    }
    // </editor-fold>

    public static class SelectableViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds no cached views; bindItem looks each one up in the row on every bind.
         */
        public SelectableViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void bindItem(SelectableViewHolder holder, int position) {
        View rootView = holder.itemView;

        TaskGroup item = (TaskGroup) items.get(position);

        final ImageView background = (ImageView) rootView.findViewById(ViewIds.topicIcon);
        final TextViewCustom topic = rootView.findViewById(ViewIds.title);
        final TextViewCustom description = rootView.findViewById(ViewIds.textQuestionLevel);
        final View panel = rootView.findViewById(ViewIds.topicCardView);
        final RadioButton checkBox = (RadioButton) rootView.findViewById(ViewIds.topicRadioButton);

        // The count passed to the string is the number of entries in the group's item list; for
        // example, a group with 12 items in mode 2 formats the sentence string with "12".
        String optionLabel = mode == 2 ? context.getResources().getString(StringIds.sentence_amount_mode, String.valueOf(item.getItems().size())) : context.getResources().getString(StringIds.word_amount_mode, String.valueOf(item.getItems().size()));

        // getIconRes() is used as the drawable resource for the icon's background.
        background.setBackground(ContextCompat.getDrawable(context, ((TaskGroup)items.get(position)).getIconRes()));
        topic.setText(String.valueOf(item.getName()));
        description.setText(optionLabel);

        // The button is only set here; the touch handler never flips it.
        checkBox.setChecked(item.isSelected());

        new AlphaTouchListener(panel, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {

                if (getClickHolder(SelectableTopicAdapter.this) != null) {
                    SelectableItemClickListener listener = SelectableTopicAdapter.SelectableClickHolder.getListener(getClickHolder(SelectableTopicAdapter.this));
                    // The absolute position is read at touch time and counts across any adapters
                    // this one is joined with.
                    listener.onItemClick(holder.getAbsoluteAdapterPosition());
                }

                return false;
            }
        });
    }

    @Override
    public SelectableTopicAdapter.SelectableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SelectableTopicAdapter.SelectableViewHolder(inflater.inflate(LayoutIds.fragment_choose_topic_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type, the list size, so holders are reused across positions.
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((SelectableTopicAdapter.SelectableViewHolder) holder, position);
    }
}
