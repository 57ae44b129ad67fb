/*
 * Shows a two-button offer dialog and turns every way of closing it into exactly one listener
 * call. setItems stores the deck and triggers display, which fills the layout's texts and wires an
 * on-dismiss handler plus the two buttons. All three paths share the answered flag: whichever sets
 * it first reports, and the dismiss handler stays quiet after a button. createDismissTask closes
 * the window and shows a fresh Dialog, resetting the flag for it.
 */
package i9;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norvotix.R;
import com.norvotix.widgets.textview.TextViewCustom;

import java.util.ArrayList;

import app.dialogs.BaseDialog;
import app.dialogs.DismissCallback;
import app.integrity.AlphaTouchListener;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

/**
 * The invitation to a round of find pairs that PromoManager.showFindPairs shows once WordLoader
 * has dealt a deck (setItems: the Card list, a text card and a picture card per word). "Play"
 * calls Listener.onPlay (PromoManager opens FindPairsFragment with the deck); "Later", the back
 * key or a tap outside call Listener.onClose. The reward named in the text is what
 * FindPairsFragment books for a finished board (20 flowers, 40 bees, 1 + 1 hints).
 */
public class FindPairsOffer extends BaseDialog {

    public interface Listener {
        void onClose();

        void onPlay();
    }

    public final Context context;
    /**
     * Raw list that defaults to empty, so getPairCount works before setItems.
     */
    public ArrayList items = new ArrayList();
    public Listener listener;
    /**
     * Set by a button before the window closes, so the dismiss listener does not report the close
     * a second time.
     */
    public boolean answered = false;

    public FindPairsOffer(Context context) {
        this.context = context;
        this.dialog = new Dialog(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Takes the deck and shows the offer (when the context is an Activity that is still running):
     * PromoManager shows it this way, it calls no other show method.
     */
    public void setItems(ArrayList items) {
        // Null becomes an empty list. Only a non-empty deck is shown, so an empty or null deck
        // leaves the offer hidden.
        this.items = items != null ? items : new ArrayList();
        if (items != null && !items.isEmpty()) {
            display();
        }
    }

    /** Number of pairs in the deck: two cards per word. */
    public int getPairCount() {
        // Integer division: 12 cards give 6 pairs, and an odd count drops the lone card, so 7
        // gives 3.
        return items.size() / 2;
    }

    /**
     * PromoManager runs this when the tracked dialog has to be rebuilt (for example after a
     * rotation): the window is closed and, unless the activity is finishing, shown again.
     */
    public DismissCallback createDismissTask() {
        return new DismissCallback() {
            @Override
            public void dismiss() {
                // answered is set before dismissing, so the on-dismiss handler does not report a
                // close for a window that is only being rebuilt.
                if (dialog != null && dialog.isShowing()) {
                    answered = true;
                    dialog.dismiss();
                }
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    // A new Dialog is needed because display returns early for a showing dialog,
                    // and the title feature must be requested before any content is set.
                    dialog = new Dialog(context);
                    // Reset so the rebuilt window reports its own close again.
                    answered = false;
                    display();
                }
            }
        };
    }

    public void display() {
        // Returns for a non-Activity context, a finishing activity or a dialog already on screen.
        // This way a repeated call cannot wire the handlers again on the visible window.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing() || dialog.isShowing()) {
            return;
        }
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceIds3.dialog_action);
        setupWindow();

        // These lookups expect dialog_action to hold every id. A missing one is null, and the
        // setText calls below would then throw.
        TextViewCustom title = dialog.findViewById(ResourceIds2.title_text);
        TextViewCustom description = dialog.findViewById(ResourceIds2.description_text);
        TextViewCustom summary = dialog.findViewById(ResourceIds2.summary_text);
        View laterButton = dialog.findViewById(ResourceIds2.first_button);
        TextView laterText = dialog.findViewById(ResourceIds2.first_button_text);
        View playButton = dialog.findViewById(ResourceIds2.second_button);
        TextView playText = dialog.findViewById(ResourceIds2.second_button_text);

        title.setText(context.getString(R.string.games2_find_pairs_offer_title));
        // The pair count fills the text's placeholder, so for example 12 cards show 6.
        description.setText(context.getString(R.string.games2_find_pairs_offer_text, getPairCount()));
        summary.setVisibility(View.VISIBLE);
        // The reward figures are literals, so a change to what a finished board books must be
        // mirrored here.
        summary.setText(context.getString(R.string.games2_find_pairs_offer_reward, 20, 40));
        laterText.setText(context.getString(R.string.games2_find_pairs_offer_later));
        playText.setText(context.getString(R.string.games2_find_pairs_offer_play));

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // A back key, outside tap or any other close reaches here. It reports onClose only
                // when no button has answered yet.
                if (!answered) {
                    answered = true;
                    if (listener != null) {
                        listener.onClose();
                    }
                }
            }
        });

        new AlphaTouchListener(laterButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                // The flag is set before dismissAnimated, so the dismiss handler stays silent
                // whenever it fires and onClose runs once.
                answered = true;
                dismissAnimated();
                if (listener != null) {
                    listener.onClose();
                }
                return false;
            }
        });

        new AlphaTouchListener(playButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                // The same ordering applies to Play: the flag blocks the dismiss path, so only
                // onPlay is reported, never onClose as well.
                answered = true;
                dismissAnimated();
                if (listener != null) {
                    listener.onPlay();
                }
                return false;
            }
        });

        // The dialog is shown only after all handlers are attached, so even an immediate close is
        // reported.
        showAnimated();
    }
}
