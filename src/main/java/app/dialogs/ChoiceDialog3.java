/*
 * Shows a choice dialog with a dismiss area, an upgrade area and a "don't show again" checkbox,
 * and reports the dismiss tap, the upgrade tap and cancellation to one optional ActionListener
 * kept in a lazily created ListenerHolder. showDialog puts the layout into the current Dialog,
 * wires the touch handlers and shows it, either animated through the base class or directly.
 * createDismissTask returns a callback that closes the dialog and, one second later, builds a
 * fresh Dialog and shows it again without animation while the activity is still alive.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import app.integrity.AlphaTouchListener;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import com.norvotix.utils.AppPreferences;
import events.DashboardEvent;
import org.greenrobot.eventbus.EventBus;
public class ChoiceDialog3 extends BaseDialog {

    /**
     * Must be an Activity: every show path casts it to check isFinishing, so any other Context
     * type throws ClassCastException.
     */
    public final Context context;
    /**
     * Stays null until setListener or getOrCreateHolder runs, which is why every handler checks
     * both the holder and its listener before calling onAction.
     */
    public ListenerHolder holder;

    public interface ActionListener {
        void onAction();
    }

    /**
     * Holds the listener passed to setListener.
     */
    public static class ListenerHolder {
        public ActionListener listener;

        public static ActionListener getListener(ListenerHolder h) { return h.listener; }

        public static ActionListener setListener(ListenerHolder h, ActionListener l) {
            h.listener = l;
            return l;
        }
    }

    public ChoiceDialog3(Context context) {
        this.dialog = new Dialog(context);
        this.context = context;
    }

    public DismissCallback createDismissTask() {
        return new DismissCallback() {
            @Override
            public void onDismiss() {


                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

                // Finishing is checked twice, before scheduling and again when the runnable fires,
                // because the activity can start finishing during the 1000 ms delay.
                if (!((Activity) context).isFinishing()) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (!((Activity) context).isFinishing()) {
                                // A new Dialog is needed because the old one already has content,
                                // and requestWindowFeature must be called before content is set.
                                dialog = new Dialog(context);
                                showDialog(false);
                            }
                        }
                    }, 1000L);
                }
            }
        };
    }

    public final ListenerHolder getOrCreateHolder() {
        // Creates the holder on first use and then keeps returning the same instance, so later
        // setListener calls replace the listener rather than the holder.
        return holder != null ? holder : (holder = new ListenerHolder());
    }

    public void setListener(ActionListener l) {
        ListenerHolder.setListener(getOrCreateHolder(), l);
    }

    public void showDialog(boolean animated) {
        if (((Activity) context).isFinishing()) return;

        // A dialog that is still showing is closed and replaced, so the feature request and
        // content below always go to a window that has no content yet.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = new Dialog(context);
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.dialog_choice);
        setupWindow();

        // Back or outside-touch cancellation reports the action too, but leaves closing to the
        // Dialog itself instead of the animated dismiss.
        dialog.setOnCancelListener(d -> {
            if (holder != null && ListenerHolder.getListener(holder) != null)
                ListenerHolder.getListener(holder).onAction();
        });


        LinearLayout container = dialog.findViewById(ViewIds.dismiss_layout);
        new AlphaTouchListener(container, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                if (holder != null && ListenerHolder.getListener(holder) != null)
                    ListenerHolder.getListener(holder).onAction();

                dismissAnimated();
                return false;
            }
        });

        LinearLayout upgrade = dialog.findViewById(ViewIds.upgrade_layout);
        new AlphaTouchListener(upgrade, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                if (holder != null && ListenerHolder.getListener(holder) != null)
                    ListenerHolder.getListener(holder).onAction();

                // Unlike the dismiss area, the upgrade tap also posts DashboardEvent(10) on the
                // default EventBus before closing.
                EventBus.getDefault().post(new DashboardEvent(10));
                dismissAnimated();
                return false;
            }
        });

        CheckBox checkBox = dialog.findViewById(ViewIds.dont_show_checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The inverse is stored: checking the box saves false and unchecking saves true.
                AppPreferences.setLevelWarningShow(context, !isChecked);
            }
        });

        LinearLayout lb = dialog.findViewById(ViewIds.dont_show_layout);
        // The row is optional in the layout; when present, a tap toggles the checkbox, which fires
        // the listener above, so the row and the box write the same preference.
        if (lb != null)
            lb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkBox != null)
                        checkBox.toggle();
                }
            });


        if (animated) {
            showAnimated();
        } else dialog.show();
    }
}
