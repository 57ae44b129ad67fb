/*
 * Wraps one EditText in an AlertDialog that the constructor already shows, so setInitialName and
 * setNameListener act on a visible dialog. OK runs submit and Cancel only dismisses.
 */
package app.favorite.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

/**
 * Asks for the name of a new favourite list or group, or a new name for one. The dialog opens
 * as soon as it is built; setInitialName fills the field (null leaves it empty) and OK hands the
 * trimmed, non-empty name to the NameListener.
 */
public class NameDialog {

    public interface NameListener {
        void onNameEntered(String name);
    }

    public final Context context;
    public final EditText nameField;
    public final AlertDialog dialog;
    public NameListener nameListener;

    public NameDialog(Context context) {
        this.context = context;
        nameField = new EditText(context);
        nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        nameField.setSingleLine(true);
        dialog = new AlertDialog.Builder(context)
                .setView(nameField)
                .setPositiveButton(android.R.string.ok, (d, which) -> submit())
                .setNegativeButton(android.R.string.cancel, (d, which) -> d.dismiss())
                .create();
        // The dialog is on screen before any setter runs, so callers fill the name and set the
        // listener right after constructing it.
        dialog.show();
    }

    public void setInitialName(String name) {
        nameField.setText(name != null ? name : "");
        // The cursor goes after the last character, e.g. to position 5 for "Verbs".
        nameField.setSelection(nameField.getText().length());
    }

    public void setInitialText(String name) {
        setInitialName(name);
    }

    public void setNameListener(NameListener listener) {
        this.nameListener = listener;
    }

    public String getName() {
        // e.g. "  Verbs " gives "Verbs", and a field of spaces only gives "".
        return nameField.getText() != null ? nameField.getText().toString().trim() : "";
    }

    /** Hands the name on; an empty name closes the dialog without a change. */
    public void submit() {
        String name = getName();
        // Without a listener the name is dropped as well; the dialog closes in every case.
        if (!name.isEmpty() && nameListener != null) nameListener.onNameEntered(name);
        dialog.dismiss();
    }
}
