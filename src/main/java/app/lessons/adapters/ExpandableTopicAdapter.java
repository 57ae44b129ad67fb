/*
 * Shows quiz topics as cards that expand to list their subtopics, reading each topic and its
 * subtopics from QuizResult objects in the items list. bindItem fills a card's title, count label,
 * icon, status check box and a colour that cycles through six entries by position. It then either
 * builds the subtopic list, when the topic's done flag is set, or removes a card left in a
 * recycled view. Touching the card expands or collapses it and stores the result with setDone, so
 * later binds restore the same state. Topic and subtopic check box toggles, and expand changes, go
 * to the SubtopicListener in the lazily created click holder.
 */
package app.lessons.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;

import androidx.core.content.ContextCompat;
import app.integrity.AlphaTouchListener;
import app.data.models.QuizResult;
import app.resources.ColorRes;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import expandable.ExpandableCardView;
import crash.CrashReporter;

import java.util.ArrayList;

public class ExpandableTopicAdapter extends RecyclerView.Adapter {

    public final Context context;
    /**
     * Selects the label strings: 2 uses the words string for topics and subtopics, and any other
     * value uses the question-amount string.
     */
    public final int mode;

    public final LayoutInflater inflater;
    /**
     * Each element is a QuizResult topic whose getAnswers() list holds QuizResult subtopics; the
     * list is used by reference.
     */
    public final ArrayList items;

    /**
     * Null until setOnItemClickListener or ensureClickHolder is called; every callback site checks
     * it before use.
     */
    public ExpandableClickHolder clickHolder;

    // <editor-fold defaultstate="collapsed" desc="Setters & Getters">
    public static ExpandableTopicAdapter.ExpandableClickHolder getClickHolder(ExpandableTopicAdapter adapter) {
        return adapter.clickHolder;
    }

    /**
     * check is 1 when the box is now checked and 0 when it is not. onSubItemToggled's
     * parentPosition is the topic index captured when the subtopic rows were built. onItemExpanded
     * passes the topic row's view, its binding position and the new expanded state.
     */
    public interface SubtopicListener {
        void onItemToggled(int index, int check);

        void onSubItemToggled(int parentPosition, int index, int check);

        void onItemExpanded(View rootView, int position, boolean expanded);
    }

    public static class ExpandableClickHolder {
        public SubtopicListener listener;

        public static SubtopicListener getListener(ExpandableTopicAdapter.ExpandableClickHolder holder) {
            return holder.listener;
        }

        public static SubtopicListener setListener(ExpandableTopicAdapter.ExpandableClickHolder holder, ExpandableTopicAdapter.SubtopicListener listener) {
            holder.listener = listener;

            return holder.listener;
        }
    }

    public void setOnItemClickListener(ExpandableTopicAdapter.SubtopicListener listener) {
        ExpandableTopicAdapter.ExpandableClickHolder.setListener(ensureClickHolder(), listener);
    }

    /**
     * Lazily creates a single holder and returns it on later calls, so setting a new listener
     * replaces the old one in place.
     */
    public final ExpandableClickHolder ensureClickHolder() {
        if (clickHolder != null) {
            return clickHolder;
        }

        clickHolder = new ExpandableClickHolder();

        return clickHolder;
    }
    // </editor-fold>

    public ExpandableTopicAdapter(Context context, int mode, ArrayList items) {
        this.context = context;
        this.mode = mode;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same view type, the current list size, so any recycled holder can be
        // bound to any topic. This is why bindItem strips an expandable card that a holder may
        // still carry from an earlier topic.
        return items.size();
    }

    /**
     * Looks up its views once, when the holder is created; the static getters return them so
     * bindItem does not search the tree on every bind.
     */
    public static class ExpandableViewHolder extends RecyclerView.ViewHolder {
        public final CardView card;
        public final TextViewCustom title;
        public final TextViewCustom subtitle;
        public final ImageView icon;
        public final CheckBox checkBox;
        public final LinearLayout container;

        public ExpandableViewHolder(@NonNull View itemView) {
            super(itemView);

            card = itemView.findViewById(ViewIds.topicCardView);
            title = itemView.findViewById(ViewIds.clTopicName);

            subtitle = itemView.findViewById(ViewIds.textQuestionLevel);

            icon = itemView.findViewById(ViewIds.ivArrow);
            container = itemView.findViewById(ViewIds.llPlanetThemeItem);
            checkBox = itemView.findViewById(ViewIds.cbTopicTick);
        }

        public static TextViewCustom getTitle(ExpandableViewHolder holder) {
            return holder.title;
        }

        public static TextViewCustom getSubtitle(ExpandableViewHolder holder) {
            return holder.subtitle;
        }

        public static ImageView getIcon(ExpandableViewHolder holder) {
            return holder.icon;
        }

        public static CheckBox getCheckBox(ExpandableViewHolder holder) {
            return holder.checkBox;
        }

        public static CardView getCard(ExpandableViewHolder holder) {
            return holder.card;
        }

        public static LinearLayout getContainer(ExpandableViewHolder holder) {
            return holder.container;
        }
    }

    public void bindItem(ExpandableViewHolder holder, int position) {
        // Uses the holder's binding position rather than the argument; if the holder is no longer
        // bound to a position, the bind is skipped and the views keep their old content.
        int mPosition = holder.getBindingAdapterPosition();

        if (mPosition == RecyclerView.NO_POSITION) {
            return;
        }

        QuizResult item = (QuizResult) items.get(mPosition);
        // The colour resource from the six-entry cycle is captured by the expand handler, so
        // subtopic rows built later share the topic's colour.
        int color = getBackgroundForPosition(mPosition);

        ExpandableTopicAdapter.ExpandableViewHolder.getTitle(holder).setText(String.valueOf(item.getName()));

        // Example: take subtopics with levels 5 and 3 where only the level 5 one has total 1. That
        // gives correct 5, and with a topic level of 20 the label argument becomes "5/20". With no
        // finished subtopics, correct is 0 and the argument is just "20".
        int correct = sumChildCounts((QuizResult) items.get(mPosition));
        String correctTxt = correct > 0 ? correct + "/" : "";
        String optionLabel = mode == 2 ? context.getResources().getString(StringIds.words_mode, correctTxt + item.getLevel()) : context.getResources().getString(StringIds.question_amount_mode, correctTxt + item.getLevel());

        ExpandableTopicAdapter.ExpandableViewHolder.getSubtitle(holder).setText(optionLabel);
        // getScore() is used directly as the drawable resource id for the icon.
        ExpandableTopicAdapter.ExpandableViewHolder.getIcon(holder).setImageDrawable(ContextCompat.getDrawable(context, item.getScore()));
        // The box's drawable comes from getStatusIconRes: total 2 picks the partial icon and any
        // other value the default one. The box counts as checked for any total except 0.
        ExpandableTopicAdapter.ExpandableViewHolder.getCheckBox(holder).setButtonDrawable(ContextCompat.getDrawable(context, getStatusIconRes(item.getTotal())));
        ExpandableTopicAdapter.ExpandableViewHolder.getCheckBox(holder).setChecked(item.getTotal() != 0);
        ExpandableTopicAdapter.ExpandableViewHolder.getCard(holder).setCardBackgroundColor(ContextCompat.getColor(context, color));

        new StringBuilder().append("adapterNotif: ").append(mPosition).append(" ").append(((QuizResult) items.get(mPosition)).isDone());
        CrashReporter.getInstance().log("vvrweewr", "adapterNotif: " + mPosition + " " + ((QuizResult) items.get(mPosition)).isDone());

        // Tapping the row's container flips the topic check box and reports 1 or 0, with the
        // position read at tap time.
        ExpandableTopicAdapter.ExpandableViewHolder.getContainer(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int index = holder.getBindingAdapterPosition();

                ExpandableTopicAdapter.ExpandableViewHolder.getCheckBox(holder).toggle();

                if (getClickHolder(ExpandableTopicAdapter.this) != null) {
                    ExpandableTopicAdapter.SubtopicListener expCallBack = ExpandableTopicAdapter.ExpandableClickHolder.getListener(getClickHolder(ExpandableTopicAdapter.this));
                    expCallBack.onItemToggled(index, ExpandableTopicAdapter.ExpandableViewHolder.getCheckBox(holder).isChecked() ? 1 : 0);
                }
            }
        });

        // The card's touch handler sets the done flag to the expanded state. A done topic gets its
        // subtopic list rebuilt without animation, so a re-bound row shows the same open state.
        if (item.isDone()) {
            populateSubtopics(mPosition, holder.itemView, color, false);
        } else {
            // A collapsed topic must not show a card built for another topic in this recycled
            // view, so any card found is detached from its parent.
            ExpandableCardView staleCard = holder.itemView.findViewById(ViewIds.expandable_card);

            if (staleCard != null) {
                ((ViewGroup) staleCard.getParent()).removeView(staleCard);
            }
        }

        new AlphaTouchListener(ExpandableTopicAdapter.ExpandableViewHolder.getCard(holder), true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                int curPos = holder.getBindingAdapterPosition();
                boolean expanded;

                // Whether the row already holds a card decides the action: an existing card is
                // toggled and its new state read; otherwise the list is built and animated open.
                ExpandableCardView childCard = holder.itemView.findViewById(ViewIds.expandable_card);

                if (childCard != null) {
                    childCard.toggle();
                    expanded = childCard.isExpanded();
                } else {
                    expandTopic(ExpandableTopicAdapter.this, curPos, holder.itemView, color, true);
                    expanded = true;
                }

                // Storing the state on the item lets bindItem restore or remove the card when the
                // row is bound again.
                item.setDone(expanded);

                if (getClickHolder(ExpandableTopicAdapter.this) != null) {
                    ExpandableTopicAdapter.SubtopicListener expCallBack = ExpandableTopicAdapter.ExpandableClickHolder.getListener(getClickHolder(ExpandableTopicAdapter.this));
                    expCallBack.onItemExpanded(holder.itemView, holder.getBindingAdapterPosition(), expanded);
                }

                return false;
            }
        });
    }

    @Override
    public  ExpandableTopicAdapter.ExpandableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(LayoutIds.fragment_topics_expandable_item, parent, false);

        return new ExpandableViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ExpandableTopicAdapter.ExpandableViewHolder) holder, position);
    }

    /**
     * Maps a position to one of six colours using 1 + position % 6, where the value 1 falls to the
     * default. Example: position 0 gives 1 and topicColor1, position 7 gives 2 and topicColor2,
     * and position 11 gives 6 and topicColor6.
     */
    private int getBackgroundForPosition(int position) {
        int value = 1 + (position % 6);

        switch (value) {
            case 2:
                return ColorRes.topicColor2;

            case 3:
                return ColorRes.topicColor3;

            case 4:
                return ColorRes.topicColor4;

            case 5:
                return ColorRes.topicColor5;

            case 6:
                return ColorRes.topicColor6;

            default:
                return ColorRes.topicColor1;
        }
    }

    private int getCheckDrawableRes() {
        return ResourceIds.subtopicCheck;
    }

    /**
     * Statuses 0 and 1, and any unlisted value, share the default icon; only 2 selects the partial
     * one.
     */
    public final int getStatusIconRes(int status) {
        switch (status) {
            case 0:
            case 1:
                return ResourceIds.topicCheckDefault;
            case 2:
                return ResourceIds.topicCheckPartial;
            default:
                return ResourceIds.topicCheckDefault;
        }
    }

    /**
     * On first use, builds the ExpandableCardView with its vertical list under the row's
     * llPlanetThemeParent. It then refills the list with one row per subtopic of the topic at
     * topicPosition and opens the card. callback true animates the opening and false opens it at
     * once. Out-of-range positions, including RecyclerView.NO_POSITION (-1), only log and return.
     */
    public final void populateSubtopics(int topicPosition, View rootView, int bgColor, boolean callback) {
        if (topicPosition < 0 || topicPosition >= items.size()) {
            Log.e("initializeSubtopicItems", "Invalid topicPosition: " + topicPosition);
            return;
        }

        LinearLayout parent = rootView.findViewById(ViewIds.llPlanetThemeParent);
        ExpandableCardView mExpandableCard = parent.findViewById(ViewIds.expandable_card);
        LinearLayout container = parent.findViewById(ViewIds.llNotebookParent);

        // The expandable card and its list are created the first time the topic is opened
        if (mExpandableCard == null) {
            mExpandableCard = new ExpandableCardView(context);
            mExpandableCard.setId(ViewIds.expandable_card);

            container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setId(ViewIds.llNotebookParent);

            mExpandableCard.addView(container, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            parent.addView(mExpandableCard, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        // Clearing first means that rebuilding an existing card replaces its rows instead of
        // appending a second set.
        container.removeAllViews();

        // Captured for the subtopic click handlers, so they report the topic index as it was when
        // the rows were built.
        final int topicIndex = topicPosition;

        for (int i = 0; i < ((QuizResult) items.get(topicPosition)).getAnswers().size(); i++) {
            final int subtopicIndex = i;
            QuizResult subtopic = (QuizResult) ((QuizResult) items.get(topicPosition)).getAnswers().get(subtopicIndex);
            int layoutSubItem = LayoutIds.notebook_subitem;
            View itemView = inflater.inflate(layoutSubItem, container, false);

            TextViewCustom name = itemView.findViewById(ViewIds.notebookTopic);
            TextViewCustom info = itemView.findViewById(ViewIds.notebookNumberProgress);
            CheckBox checkBox = itemView.findViewById(ViewIds.topicCheckBoxNotebook);
            CardView rootCard = itemView.findViewById(ViewIds.topicCardView);

            rootCard.setCardBackgroundColor(ContextCompat.getColor(context, bgColor));

            if (checkBox != null) {
                checkBox.setButtonDrawable(ContextCompat.getDrawable(context, getCheckDrawableRes()));
                // A subtopic counts as checked only when its total is exactly 1, the same rule
                // sumChildCounts uses.
                checkBox.setChecked(subtopic.getTotal() == 1);
            }

            new AlphaTouchListener(rootCard, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    // Rows whose layout has no check box ignore taps.
                    if (checkBox != null) {
                        checkBox.toggle();

                        if (getClickHolder(ExpandableTopicAdapter.this) != null) {
                            ExpandableTopicAdapter.SubtopicListener expCallBack = ExpandableTopicAdapter.ExpandableClickHolder.getListener(getClickHolder(ExpandableTopicAdapter.this));
                            expCallBack.onSubItemToggled(topicIndex, subtopicIndex, checkBox.isChecked() ? 1 : 0);
                        }
                    }

                    return false;
                }
            });

            name.setText(String.valueOf(subtopic.getName()));

            info.setText(context.getResources().getString(mode == 2 ? StringIds.words_mode : StringIds.question_amount_mode, String.valueOf(subtopic.getLevel())));

            // Each subtopic row gets a fixed height of 92 dp, converted to pixels.
            container.addView(itemView, LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPixels(92.0F));
        }

        if (callback) {
            mExpandableCard.expandAnimated();
        } else {
            mExpandableCard.expandImmediately();
        }
    }

    /**
     * Static entry point used by the card's touch handler; it forwards to populateSubtopics on the
     * given adapter.
     */
    public static void expandTopic(ExpandableTopicAdapter adapter, int topicPosition, View rootView, int color, boolean callback) {
        adapter.populateSubtopics(topicPosition, rootView, color, callback);
    }

    /**
     * Adds up the levels of the subtopics whose total is 1. It returns 0 when there are none, or
     * when the adapter's list is null.
     */
    private int sumChildCounts(QuizResult item) {
        int sum = 0;

        if (items == null) {
            return sum;
        }

        for (QuizResult child : (ArrayList<QuizResult>) item.getAnswers()) {
            if (child.getTotal() == 1) {
                sum += child.getLevel();
            }
        }

        return sum;
    }
}
