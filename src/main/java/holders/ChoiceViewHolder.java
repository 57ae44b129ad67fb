/*
 * Caches the parts of a menu-item row once per holder. One class serves several layouts, so two
 * parts have fallbacks and the rest may be null. viewType is stored so bind code can tell which
 * layout it received.
 */
package holders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.R;

/**
 * Row holder of the menu-item lists (app.lessons.ItemAdapter, one layout per view type). Each
 * layout holds only some of the parts, so a getter returns null for a part the row does not have:
 * the content area (choice_content, else the row itself), icon, title, description, info line,
 * details area (choice_details, else the detailsTV text itself), check box and radio button.
 */
public class ChoiceViewHolder extends RecyclerView.ViewHolder {

    public final int viewType;
    public final View contentView;
    public final ImageView iconView;
    public final TextView titleView;
    public final TextView descriptionView;
    public final TextView infoView;
    public final View detailsView;
    public final CheckBox checkBox;
    public final RadioButton radioButton;

    public ChoiceViewHolder(View view, int viewType) {
        super(view);
        this.viewType = viewType;
        View content = view.findViewById(R.id.choice_content);
        // contentView is never null: without choice_content, the whole row serves as the content
        // area.
        contentView = content != null ? content : view;
        iconView = view.findViewById(R.id.choice_icon);
        titleView = view.findViewById(R.id.choice_title);
        descriptionView = view.findViewById(R.id.choice_description);
        infoView = view.findViewById(R.id.choice_info);
        View details = view.findViewById(R.id.choice_details);
        // Prefers choice_details and falls back to detailsTV. Only when both are missing is
        // detailsView null.
        detailsView = details != null ? details : view.findViewById(R.id.detailsTV);
        // The check box and radio button are looked up independently. A layout may have either,
        // both or neither, so each can be null on its own.
        checkBox = view.findViewById(R.id.choice_check);
        radioButton = view.findViewById(R.id.choice_radio);
    }

    public int getViewType() {
        return viewType;
    }

    public View getContentView() {
        return contentView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getDescriptionView() {
        return descriptionView;
    }

    public TextView getInfoView() {
        return infoView;
    }

    public View getDetailsView() {
        return detailsView;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public RadioButton getRadioButton() {
        return radioButton;
    }
}
