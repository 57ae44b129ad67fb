/*
 * Keeps the selected index in step with the anchor's text. The constructor clamps the index,
 * writes its option into the anchor and takes over the anchor's click. show builds a popup menu
 * whose item ids are the option indexes, and select updates the text and notifies the listener.
 */
package selectors;

import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * A drop-down choice on a view of the You tab (DashboardAdapter's progress mode selector): the
 * view shows the chosen option; a tap lists the options under it and picking one shows it and
 * reports its index to the OnSelectListener. Not the two-button app.dialogs.ChoiceDialog.
 */
public class ChoiceDialog {

    public interface OnSelectListener {
        void onSelect(int index);
    }

    public final Context context;
    public final View anchor;
    public final String[] options;
    public int selected;
    public OnSelectListener listener;

    public ChoiceDialog(Context context, View anchor, int selected, String... options) {
        this.context = context;
        this.anchor = anchor;
        this.options = options != null ? options : new String[0];
        // Clamps into range: 5 with three options becomes 2 and -1 becomes 0. With no options it
        // is 0, but showSelected then shows nothing.
        this.selected = Math.max(0, Math.min(selected, this.options.length - 1));
        // showSelected is final, so calling it from the constructor cannot reach a subclass
        // override.
        showSelected();
        if (anchor != null) {
            // Replaces any click listener the anchor already had.
            anchor.setOnClickListener(v -> show());
        }
    }

    public ChoiceDialog setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public final void showSelected() {
        if (anchor instanceof TextView && selected >= 0 && selected < options.length) {
            ((TextView) anchor).setText(options[selected]);
        }
    }

    /** Lists the options under the anchor. */
    public void show() {
        if (context == null || anchor == null || options.length == 0) return;
        PopupMenu popup = new PopupMenu(context, anchor);
        for (int i = 0; i < options.length; i++) {
            // Both the item id and the order are the option index, which select receives back on a
            // tap.
            popup.getMenu().add(Menu.NONE, i, i, options[i]);
        }
        popup.setOnMenuItemClickListener(item -> {
            select(item.getItemId());
            return true;
        });
        popup.show();
    }

    /** Picks an option as a tap on it does. */
    public void select(int index) {
        // Out-of-range indexes are ignored. Picking the current option again still calls the
        // listener.
        if (index < 0 || index >= options.length) return;
        selected = index;
        showSelected();
        if (listener != null) listener.onSelect(index);
    }
}
