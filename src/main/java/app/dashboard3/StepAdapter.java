package app.dashboard3;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.widgets.textview.TextViewCustom;

import app.integrity.AlphaTouchListener;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;

import app.items.StepItem;

/**
 * Adapter for displaying a list of {@link StepItem} items in a RecyclerView.
 * <p>
 * This adapter manages the UI for each step item, including its title, subtitle,
 * icon, and score details. It also handles user interactions such as tapping
 * on a step item or clicking specific buttons within it.
 */
public class StepAdapter extends RecyclerView.Adapter<StepAdapter.StepViewHolder> {

    /**  Context used to access app resources and inflate layouts. */
    private final Context context;
    /**  LayoutInflater used to inflate item views for the RecyclerView. */
    private final LayoutInflater inflater;
    /**  List of {@link StepItem} objects to be displayed in the RecyclerView. */
    private final ArrayList<StepItem> items;

    /**  Holder for attaching and notifying step item interaction events. */
    private StepListenerHolder listenerHolder;

    /**
     * Constructor for the {@link StepAdapter}.
     * Initializes the adapter with a list of {@link StepItem} objects and the context.
     *
     * @param context The context used to access app resources.
     * @param items The list of {@link StepItem} objects to display.
     */
    public StepAdapter(Context context, ArrayList<StepItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Sets a listener for the {@link StepAdapter}.
     * The listener is notified when a step item is selected or an action is performed.
     *
     * @param listener The {@link StepListener} to attach.
     */
    public void setListener(StepListener listener) {
        ensureListenerHolder().listener = listener;
    }

    /**
     * Ensures that a listener holder is initialized.
     * If no holder exists, a new one is created.
     *
     * @return The listener holder for this adapter.
     */
    private StepListenerHolder ensureListenerHolder() {
        if (listenerHolder != null) {
            return listenerHolder;
        }

        listenerHolder = new StepListenerHolder();

        return listenerHolder;
    }

    @NonNull
    @Override
    public StepViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StepViewHolder(inflater.inflate(ResourceIds3.stepItem, parent, false));
    }

    /**
     * Binds an item from the list to a {@link StepViewHolder}.
     *
     * @param holder The ViewHolder for the item.
     * @param pos The position of the item in the list.
     */
    public void bindItem(@NonNull StepViewHolder holder, int pos) {
        // The item and the last-row check both come from the pos argument.
        final int position = pos;
        final StepItem step = items.get(position);

        // Every row starts hidden and fades in after layout, staggered by its place among the on-screen rows.
        holder.itemView.setAlpha(0);
        holder.circle.setBackgroundColor(ContextCompat.getColor(context, step.color));

        holder.title.setText(step.title);
        holder.subtitle.setText(step.subtitle);

        holder.icon.setImageResource(step.icon);
        holder.badge.setImageResource(
                step.kind == 1 ? ResourceIds.badgeKindOne : step.kind == 3 ? ResourceIds.badgeKindThree : ResourceIds.badgeDefault
        );
        // Hides the separator on the last row only.
        holder.separator.setVisibility(position == items.size() - 1 ? View.GONE : View.VISIBLE);

        // The scores array must hold at least four entries, or this throws
        // ArrayIndexOutOfBoundsException.
        holder.score1.setText(String.valueOf(step.scores[0]));
        holder.score2.setText(String.valueOf(step.scores[1]));
        holder.score3.setText(String.valueOf(step.scores[2]));
        holder.score4.setText(String.valueOf(step.scores[3]));

        // Runs once after the first layout. It records the card's natural height before kind-1
        // cards are collapsed.
        final int[] cardHeight = new int[1];
        holder.card.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                holder.card.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Holds the height of the most recently laid-out card, shared across all rows.
                // Expanding a kind-1 card uses cardHeight, which belongs to this row.
                cardHeight[0] = holder.card.getMeasuredHeight();
                ViewGroup.LayoutParams params = (ConstraintLayout.LayoutParams) holder.card.getLayoutParams();
                // Kind-1 cards collapse to 1 px, not 0, so the toggle below can tell collapsed (1)
                // from open (more than 1).
                params.height = step.kind == 1 ? 1 : ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.card.setLayoutParams(params);

                holder.circle.setAlpha(step.kind == 1 ? 0.6f : 1.0f);

                ViewGroup parent = (ViewGroup) holder.itemView.getParent();
                int slot = parent != null ? parent.indexOfChild(holder.itemView) : 0;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.itemView.animate().alpha(1).setDuration(150).start();
                    }
                }, 100 * Math.max(slot, 0));
            }
        });

        new AlphaTouchListener(holder.divider, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                if (listenerHolder != null && listenerHolder.listener != null) {
                    listenerHolder.listener.onStepAction(step.id);
                }
                return false;
            }
        });

        new AlphaTouchListener(holder.topDivider, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                // For kind 1, a tap toggles the card between collapsed and open. Other kinds
                // report a selection to the listener.
                if (step.kind == 1) {
                    final int fromHeight = holder.card.getMeasuredHeight();
                    final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.card.getLayoutParams();

                    // When the card is open (height over 1), it animates to 1. When collapsed, it
                    // animates to this card's measured height.
                    ValueAnimator animator = ValueAnimator.ofInt(fromHeight, fromHeight > 1 ? 1 : cardHeight[0]);
                    animator.setDuration(250);
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                            // The built string is not used.
                            new StringBuilder().append(valueAnimator.getAnimatedValue()).append(" ");
                            int value = (int) valueAnimator.getAnimatedValue();
                            // Alpha tracks height as a share of this card's measured height, so a 1 px
                            // card is almost transparent. If that height is 0, this division yields
                            // infinity or NaN.
                            float progress = value / (float) cardHeight[0];
                            layoutParams.height = value;
                            holder.card.setLayoutParams(layoutParams);
                            holder.card.setAlpha(progress);
                        }
                    });
                    animator.start();

                    // The icon pulses: it scales up after 200 ms, and a posted task scales it back
                    // at 300 ms.
                    holder.icon.animate().scaleX(1.1f).scaleY(1.1f).setStartDelay(200).setDuration(120).start();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.icon.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120).start();
                        }
                    }, 300);
                } else {
                    if (listenerHolder != null && listenerHolder.listener != null) {
                        listenerHolder.listener.onStepSelected(step.id);
                    }
                }

                return false;
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull StepViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so holders are never reused across positions.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Interface for handling step-related user interactions.
     */
    public interface StepListener {
        /**
         * Called when a user selects a step item.
         *
         * @param id The ID of the selected step.
         */
        void onStepSelected(int id);
        /**
         * Called when a user performs an action on a step item.
         *
         * @param id The ID of the step where the action occurred.
         */
        void onStepAction(int id);
    }

    /**
     * Holds a reference to the {@link StepListener}, used for notifying
     * interactions with step items.
     */
    private static class StepListenerHolder {
        /**
         *  Listener for step selection and actions. */
        private StepListener listener;

    }

    /**
     * ViewHolder for {@link StepItem}, responsible for holding and managing
     * references to UI elements inside a step item layout.
     * <p>
     * This ViewHolder includes the title, subtitle, icon, badge, scores, and
     * interactive elements such as dividers for user interactions.
     */
    public class StepViewHolder extends RecyclerView.ViewHolder {

        /**  Top part of the step item; tapping it animates the card or selects the step. */
        private View topDivider;
        /**  Background view tinted with the step's color. */
        private View circle;
        /**  Title text of the step. */
        private TextViewCustom title;
        /**  Subtitle text providing additional information about the step. */
        private TextViewCustom subtitle;
        /**  Card container holding the step content. */
        private View card;
        /**  View that triggers the step action when tapped. */
        private View divider;
        /**  Icon representing the step. */
        private ImageView icon;
        /** Badge image indicating the step type. */
        private ImageView badge;
        /**  Separator line between step items in the list. */
        private View separator;

        /**  Score text for the first category. */
        private TextViewCustom score1;
        /**  Score text for the second category. */
        private TextViewCustom score2;
        /**  Score text for the third category. */
        private TextViewCustom score3;
        /**  Score text for the fourth category. */
        private TextViewCustom score4;

        /**
         * Constructor for {@link StepViewHolder}.
         *
         * @param itemView The root view of the step item layout.
         */
        public StepViewHolder(@NonNull View itemView) {
            super(itemView);

            topDivider = itemView.findViewById(ResourceIds2.stepTopDivider);
            circle = itemView.findViewById(ResourceIds2.stepCircle);
            title = itemView.findViewById(ResourceIds2.titleText);
            subtitle = itemView.findViewById(ResourceIds2.subtitleText);
            card = itemView.findViewById(ResourceIds2.stepCard);
            divider = itemView.findViewById(ResourceIds2.stepDivider);
            icon = itemView.findViewById(ResourceIds2.stepIcon);
            badge = itemView.findViewById(ResourceIds2.stepBadge);
            separator = itemView.findViewById(ResourceIds2.stepSeparator);
            score1 = itemView.findViewById(ResourceIds2.scoreText1);
            score2 = itemView.findViewById(ResourceIds2.scoreText2);
            score3 = itemView.findViewById(ResourceIds2.scoreText3);
            score4 = itemView.findViewById(ResourceIds2.scoreText4);
        }
    }
}
