/*
 * Looks up the footer's message and button once at construction. Either field is null if the
 * inflated layout lacks that id, and being final it cannot be filled in later.
 */
package holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.R;

/** The You tab's footer strip (DashboardAdapter type 8, row_evaluate_strip): a message and its button. */
public class FooterHolder extends RecyclerView.ViewHolder {

    public final TextView messageText;
    public final View actionButton;

    public FooterHolder(View itemView) {
        super(itemView);
        messageText = itemView.findViewById(R.id.footer_message_text);
        actionButton = itemView.findViewById(R.id.footer_action_button);
    }
}
