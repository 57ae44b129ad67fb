/*
 * Feeds a RecyclerView with MenuItem2 choices, picking each row's layout from the item's view type
 * and making row touches flip the item's selected flag. bindItem fills whichever views the
 * ChoiceViewHolder has. In check-box rows it hands the tapped item to deselectOthers, which clears
 * conflicting selections by id and then reports the tap. layoutMode is fixed at construction and
 * decides which id the listener gets, whether text gets a left-to-right mark, and the clickable
 * flag passed to AlphaTouchListener.
 */
package app.lessons;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.R;

import java.util.ArrayList;

import app.integrity.AlphaTouchListener;
import androidx.core.content.ContextCompat;
import holders.ChoiceViewHolder;
import menu.MenuItem2;

public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    public final LayoutInflater inflater;
    /**
     * The constructor keeps the caller's list itself, so outside edits to it show through until
     * setItems swaps in a copy.
     */
    public ArrayList<MenuItem2> arrayList;
    public final Context context;
    public OnItemClickListener clickListener;
    /**
     * Values 0, 8 and 15 change behaviour in this class; any other value takes the default paths.
     */
    public final int layoutMode;

    public ItemAdapter(Context context, ArrayList<MenuItem2> arrayList, int layoutMode) {
        this.context = context;
        this.arrayList = arrayList;
        this.layoutMode = layoutMode;
        inflater = LayoutInflater.from(context);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(ArrayList<MenuItem2> newArrayList) {
        // Later changes to the caller's list are not seen until the next call, and the whole list
        // redraws because no per-item difference is computed.
        arrayList = new ArrayList<>(newArrayList);
        notifyDataSetChanged();
    }

    public final boolean isFullWidthType(int itemType) {
        // True for every item when layoutMode is 0, otherwise only for 0, 22, 33 and 47. bindItem
        // passes the item's id here, so with layoutMode 3 an item with id 22 is full width and one
        // with id 19 is not.
        return layoutMode == 0 || itemType == 0 || itemType == 33 || itemType == 22 || itemType == 47;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return arrayList.get(position).getViewType();
    }

    /**
     * Runs whether item was just selected or deselected. Only items already selected can be
     * cleared, and each cleared row gets notifyItemChanged with the item as payload, so only that
     * row rebinds.
     */
    public final void deselectOthers(ChoiceViewHolder h, MenuItem2 item) {
        // Odznacz inne
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).isSelected()) {
                // Example: tapping id 19 while 20, 22 and 33 are selected clears 20 and 22 and
                // leaves 33. An id not listed among the cases clears nothing.
                switch (item.getId()) {
                    case 19:
                    case 20:
                        // For 19 the partner is 20 and for 20 it is 19; both also clear 22.
                        if (arrayList.get(i).getId() == (item.getId() == 19 ? 20 : 19) ||
                                arrayList.get(i).getId() == 22) {
                            arrayList.get(i).setSelected(false);
                            notifyItemChanged(i, arrayList.get(i));
                        }
                        break;
                    case 22:
                        if (arrayList.get(i).getId() == 47 || arrayList.get(i).getId() == 33 ||
                                arrayList.get(i).getId() == 19 || arrayList.get(i).getId() == 20 ||
                                arrayList.get(i).getId() == 26) {
                            arrayList.get(i).setSelected(false);
                            notifyItemChanged(i, arrayList.get(i));
                        }
                        break;
                    case 33:
                    case 26:
                        // Both 33 and 26 clear 22, but only 33 also clears 47.
                        if (arrayList.get(i).getId() == 22 ||
                                (item.getId() == 33 && arrayList.get(i).getId() == 47)) {
                            arrayList.get(i).setSelected(false);
                            notifyItemChanged(i, arrayList.get(i));
                        }
                        break;
                    case 47:
                        if (arrayList.get(i).getId() == 22 || arrayList.get(i).getId() == 33) {
                            arrayList.get(i).setSelected(false);
                            notifyItemChanged(i, arrayList.get(i));
                        }
                        break;
                }
            }
        }

        // Reporting comes after clearing. In mode 8 the listener gets the secondary id, otherwise
        // the item id.
        if (clickListener != null) {
            if (layoutMode == 8) {
                clickListener.onItemClick(h.itemView, item.getSecondaryId());
            } else {
                clickListener.onItemClick(h.itemView, item.getId());
            }
        }
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Each view is null-checked because different row layouts contain different subsets. The touch
     * lambdas capture item and h, so a tap acts on the item bound at that moment.
     */
    public final void bindItem(ChoiceViewHolder h, int position) {
        MenuItem2 item = arrayList.get(position);
        boolean isFullWidthLayout = isFullWidthType(item.getId());

        if (isFullWidthLayout) {
            if (h.getContentView() != null && h.getContentView().getLayoutParams() != null) {
                // The cast assumes the content view sits directly in a ConstraintLayout; a width
                // percent of 1 stretches it across its full constraint width.
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) h.getContentView().getLayoutParams();
                params.matchConstraintPercentWidth = 1f;
                h.getContentView().setLayoutParams(params);
            }
        }

        final boolean isRtl = layoutMode == 8;

        if (h.getIconView() != null) {
            h.getIconView().setImageResource(item.getIconRes());
        }

        if (h.getTitleView() != null) {
            // In mode 8 the title is prefixed with U+200E, the left-to-right mark, so the text
            // starts in a left-to-right direction.
            String name = isRtl ? "\u200E" + item.getTitle() : item.getTitle();
            h.getTitleView().setText(name);
        }

        if (h.getDescriptionView() != null) {
            // The mark is added only when a description exists, so a null description is passed to
            // setText unchanged.
            String desc = isRtl && item.getDescription() != null ? "\u200E" + item.getDescription() : item.getDescription();
            h.getDescriptionView().setText(desc);
        }

        if (h.getInfoView() != null) {
            // The info view shows the description without the mark and is hidden when there is
            // none.
            if (item.getDescription() != null) {
                h.getInfoView().setVisibility(View.VISIBLE);
                h.getInfoView().setText(item.getDescription());
            } else {
                h.getInfoView().setVisibility(View.GONE);
            }
        }

        if (h.getDetailsView() != null) {
            if (item.getDetails() != null) {
                h.getDetailsView().setVisibility(View.VISIBLE);
                // A details container with no detailsTV child is hidden, as if the item had no
                // details.
                TextView details = h.getDetailsView().findViewById(R.id.detailsTV);
                if (details != null) {
                    details.setText(item.getDetails());

                    new AlphaTouchListener(h.getDetailsView(), true).setTouchFilter(v -> {
                        if (clickListener != null) {
                            clickListener.onItemClick(h.itemView, item.getDetailsId());
                        }
                        return false;
                    });

                    h.getDetailsView().setAlpha(item.isSelected() ? 1f : 0.6f);
                } else {
                    h.getDetailsView().setVisibility(View.GONE);
                }
            } else {
                h.getDetailsView().setVisibility(View.GONE);
            }
        }

        if (h.getRadioButton() != null) {
            boolean isSelected = item.isSelected();
            h.getRadioButton().setChecked(isSelected);

            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.radio_button_selector);
            h.getRadioButton().setButtonDrawable(drawable);
        }

        // The row is tagged with its position.
        h.itemView.setTag(position);

        // In mode 15 AlphaTouchListener gets false for the row.
        boolean clickable = layoutMode != 15;

        if (h.getCheckBox() != null) {

            h.getCheckBox().setChecked(item.isSelected());

            new AlphaTouchListener(h.getContentView(), clickable).setTouchFilter(v -> {
                // The new state is the inverse of what the check box shows, and the box is then
                // set from the item, so both end up with the same value.
                item.setSelected(!h.getCheckBox().isChecked());
                h.getCheckBox().setChecked(item.isSelected());

                // deselectOthers also fires the click listener, so this branch does not call it
                // directly.
                deselectOthers(h, item);

                if (h.getDetailsView() != null) {
                    h.getDetailsView().animate().alpha(item.isSelected() ? 1f : 0.6f).setDuration(250).start();
                }
                return false;
            });

            if (h.getDetailsView() != null && item.getDetails() != null) {
                h.getDetailsView().setAlpha(item.isSelected() ? 1f : 0.6f);
                new AlphaTouchListener(h.getDetailsView(), true).setTouchFilter(v -> {
                    if (clickListener != null) {
                        clickListener.onItemClick(h.itemView, item.getDetailsId());
                    }
                    return false;
                });
            }
        } else {
            // Rows without a check box toggle the whole row and report straight to the listener,
            // with no clearing of other selections.
            new AlphaTouchListener(h.itemView, clickable).setTouchFilter(v -> {
                item.setSelected(!item.isSelected());
                if (clickListener != null) {
                        if (layoutMode == 8) {
                            clickListener.onItemClick(v, item.getSecondaryId());
                        } else {
                            clickListener.onItemClick(v, item.getId());
                        }
                }
                return false;
            });
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Set on every bind, so a recycled row picks up the current configuration's direction.
        holder.itemView.setLayoutDirection(context.getResources().getConfiguration().getLayoutDirection());
        // onCreateViewHolder only creates ChoiceViewHolder, so this cast holds.
        bindItem((ChoiceViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder h;
        View view;

        // Types 8 and 5 share one layout, as do 4 and 0; any unlisted type, such as 1 or 7, gets
        // the default layout.
        switch (viewType) {
            case 8:
            case 5:
                view = inflater.inflate(R.layout.i_choose_hearts_livelist, parent, false);
                break;

            case 2:
                view = inflater.inflate(R.layout.i_choose_alphabet_system_livelist, parent, false);
                break;

            case 4:
            case 0:
                view = inflater.inflate(R.layout.i_choose_full_livelist, parent, false);
                break;

            case 3:
                view = inflater.inflate(R.layout.i_choose_single_livelist, parent, false);
                break;

            case 6:
                view = inflater.inflate(R.layout.i_choose_delete_user_list, parent, false);
                break;

            default:
                view = inflater.inflate(R.layout.i_choose_more_livelist, parent, false);
        }

        h = new ChoiceViewHolder(view, viewType);
        return h;
    }

    @Override
    public void onClick(View v) {

    }

    public interface OnItemClickListener {
        /**
         * The int is whatever the adapter passes: the item id, secondary id or details id, not an
         * adapter position.
         */
        void onItemClick(View v, int position);
    }
}
