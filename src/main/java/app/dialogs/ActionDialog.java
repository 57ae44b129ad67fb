/*
 * Builds and shows a two-button message dialog with a title, an HTML description, an optional
 * summary line and an optional image, and reports button taps to listeners. Every show method
 * stores its arguments in fields and ends in showFull, which lays out a fresh Dialog, styles the
 * highlighted button and wires the taps. recreate and the dismiss task replay the stored content
 * through showByMode. Listeners live in one lazily made ListenerHolder that the button handlers
 * and the dismiss handler share. A dismissal without a tap fires the same callbacks as a tap on
 * the highlighted button, and actionTaken keeps a tap from firing them twice.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.integrity.AlphaTouchListener;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;
import androidx.core.content.ContextCompat;

public class ActionDialog extends BaseDialog {

    private Context context;

    /**
     * Records which show method ran last so showByMode can replay it, with -1 meaning nothing has
     * been shown yet. showSimple sets 1, then showWithoutImage sets 3, then showFull sets 4, so
     * the value is 4 after any show call.
     */
    private int mode = -1;

    private String title = "";
    private String html = "";
    private String subtitle = "";
    private String firstButtonText = "";
    private String secondButtonText = "";

    /**
     * Decides which button gets the highlighted style and which callbacks a dismissal without a
     * tap fires.
     */
    private boolean firstButtonHighlighted = true;

    /**
     * A value of -1 means no image. With an image, landscape orientation switches to the landscape
     * image layout.
     */
    private int imageRes = -1;

    /**
     * Either button tap sets this before closing, so the dismiss listener does not repeat that
     * button's callbacks. Each showFull resets it.
     */
    private boolean actionTaken = false;

    private ListenerHolder callbacks;

    //Shared showing modes
    private void showByMode() {
        // Cases 1 to 3 all end in showFull, so every case redraws from the stored fields. With
        // mode -1 (never shown) nothing happens.
        switch (mode) {
            case 1:
                showSimple(title, html, firstButtonText, secondButtonText, firstButtonHighlighted);
                break;
            case 2:
                showWithImage(title, html, firstButtonText, secondButtonText, firstButtonHighlighted, imageRes);
                break;
            case 3:
                showWithoutImage(title, html, subtitle, firstButtonText, secondButtonText, firstButtonHighlighted);
                break;
            case 4:
                showFull(title, html, subtitle, firstButtonText, secondButtonText, firstButtonHighlighted, imageRes);
                break;
        }
    }

    public ActionDialog(Context context) {
        dialog = new Dialog(context);
        this.context = context;
    }

    /**
     * The returned callback closes the current window with its dismiss listener cleared, so no
     * cancel or confirm callback fires. It then opens a new Dialog with the same content unless
     * the activity is finishing. context must be an Activity here, since it is cast without a
     * check.
     */
    public DismissCallback createDismissTask() {
        return new DismissCallback() {
            @Override
            public void dismiss() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.setOnDismissListener(null);
                    dialog.dismiss();
                }
                boolean isFinishing = ((Activity) context).isFinishing();
                if (!isFinishing) {
                    dialog = new Dialog(context);
                    showAgain(ActionDialog.this);
                }
            }
        };
    }

    /**
     * Made on first use, so setActionListeners and setDismissListener can be called in any order
     * and share one holder.
     */
    public ListenerHolder getOrCreateCallbacks() {
        if (callbacks != null) return callbacks;
        callbacks = new ListenerHolder();
        return callbacks;
    }

    /**
     * firstListener gets the first button's onCancel and secondListener the second button's
     * onConfirm. thirdListener gets onDismissed after the second button, or after a dismissal
     * without a tap while the second button is highlighted.
     */
    public static class ListenerHolder {
        ActionListener firstListener;
        ActionListener secondListener;
        DismissListener thirdListener;

    }
    /**
     * Closes the window without firing listener callbacks and shows the last stored content in a
     * new Dialog. It does nothing while context is null.
     */
    public void recreate() {
        if (dialog != null && context != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = new Dialog(context);
            showByMode();
        }
    }

    /**
     * The same object fills both button slots, so one listener gets onCancel from the first button
     * and onConfirm from the second.
     */
    public void setActionListeners(ActionListener actionListeners) {
        ListenerHolder callbacks = getOrCreateCallbacks();
        callbacks.firstListener = actionListeners;
        callbacks.secondListener = actionListeners;
    }

    public void setDismissListener(DismissListener dismissListener) {
        ListenerHolder callbacks = getOrCreateCallbacks();
        callbacks.thirdListener = dismissListener;
    }

    /**
     * Shows the dialog without an image
     *
     * @param title                title text
     * @param html                 main description
     * @param subtitle             secondary description
     * @param firstButtonText      first button to show
     * @param secondButtonText     second button to show
     * @param firstButtonHighlited is first button highlighted or not
     */
    public void showWithoutImage(String title, String html, String subtitle, String firstButtonText, String secondButtonText, boolean firstButtonHighlited) {
        mode = 3;
        showFull(title, html, subtitle, firstButtonText, secondButtonText, firstButtonHighlited, -1);
    }

    /**
     * Every argument is stored before the Activity check, so a later recreate replays this content
     * even if this call showed nothing. An imageRes of -1 leaves the image hidden.
     */
    public void showFull(String title, String html, String subtitle, String firstButtonText, String secondButtonText, boolean firstButtonHighlited, int imageRes) {
        mode = 4;
        this.title = title;
        this.html = html;
        this.subtitle = subtitle;
        this.firstButtonText = firstButtonText;
        this.secondButtonText = secondButtonText;
        this.firstButtonHighlighted = firstButtonHighlited;
        this.imageRes = imageRes;

        // A non-Activity context or a finishing Activity gets no dialog.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            int layoutId;

            actionTaken = false;

            // A decor view exists once content has been set on this Dialog. requestWindowFeature
            // below must come before setContentView, so an already built window is closed silently
            // and replaced.
            if (dialog.getWindow() != null && dialog.getWindow().peekDecorView() != null) {
                dialog.setOnDismissListener(null);
                dialog.dismiss();
                dialog = new Dialog(context);
            }

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Example: landscape with an image uses dialog_action_image_land. Landscape without an
            // image, or portrait with one, uses dialog_action.
            if (AppUtils.getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE && imageRes != -1) {
                layoutId = ResourceIds3.dialog_action_image_land;
            } else {
                layoutId = ResourceIds3.dialog_action;
            }

            dialog.setContentView(layoutId);

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The priority flag is cleared on every dismissal of this Dialog, whether or
                    // not a button was tapped.
                    AppPreferences.setDialogPriorityState(getContext(ActionDialog.this), false);

                    // With no tap, the dismissal counts as a tap on the highlighted button: a
                    // highlighted first button gives onCancel, and a highlighted second button
                    // gives onConfirm then onDismissed. This reads the firstButtonHighlited
                    // argument captured when the listener was built.
                    if (!actionTaken) {
                        if (firstButtonHighlited) {
                            if (getCallbacks(ActionDialog.this) != null && getFirstListener(getCallbacks(ActionDialog.this)) != null) {
                                getFirstListener(getCallbacks(ActionDialog.this)).onCancel();
                            }
                        } else {
                            if (getCallbacks(ActionDialog.this) != null && getSecondListener(getCallbacks(ActionDialog.this)) != null) {
                                getSecondListener(getCallbacks(ActionDialog.this)).onConfirm();
                            }

                            if (getCallbacks(ActionDialog.this) != null && getThirdListener(getCallbacks(ActionDialog.this)) != null) {
                                getThirdListener(getCallbacks(ActionDialog.this)).onDismissed();
                            }
                        }
                    }
                }
            });

            setupWindow();

            if (imageRes != -1) {
                ImageView image = dialog.findViewById(ResourceIds2.action_image);
                image.setImageResource(imageRes);
                image.setVisibility(View.VISIBLE);
            }

            TextViewCustom mainTitle = dialog.findViewById(ResourceIds2.title_text);
            TextViewCustom description = dialog.findViewById(ResourceIds2.description_text);
            TextViewCustom summary = dialog.findViewById(ResourceIds2.summary_text);

            LinearLayout firstButton = dialog.findViewById(ResourceIds2.first_button);
            TextView firstButtonTitle = dialog.findViewById(ResourceIds2.first_button_text);

            LinearLayout secondButton = dialog.findViewById(ResourceIds2.second_button);
            TextView secondButtonTitle = dialog.findViewById(ResourceIds2.second_button_text);

            if (firstButtonHighlited) {
                //first
                firstButton.setBackground(ContextCompat.getDrawable(context, ResourceIds.button_highlighted_background));
                firstButtonTitle.setTextColor(ContextCompat.getColor(context, ColorRes.button_highlighted_text));
                //second
                secondButton.setBackground(ContextCompat.getDrawable(context, ResourceIds.button_background));
                secondButtonTitle.setTextColor(ContextCompat.getColor(context, ColorRes.button_text));
            } else {
                //first
                firstButton.setBackground(ContextCompat.getDrawable(context, ResourceIds.button_background));
                firstButtonTitle.setTextColor(ContextCompat.getColor(context, ColorRes.button_text));
                //second
                secondButton.setBackground(ContextCompat.getDrawable(context, ResourceIds.button_highlighted_background));
                secondButtonTitle.setTextColor(ContextCompat.getColor(context, ColorRes.button_highlighted_text));
            }

            if (title != null && !title.isEmpty()) {
                mainTitle.setText(title);
            } else {
                mainTitle.setVisibility(View.GONE);
            }

            description.setTextHtml(html);

            // An empty subtitle still shows the summary line. Only null leaves the line as the
            // layout sets it.
            if (subtitle != null) {
                summary.setVisibility(View.VISIBLE);
                summary.setText(subtitle);
            }

            // Null button texts keep whatever text the layout gives.
            if (firstButtonText != null) {
                firstButtonTitle.setText(firstButtonText);
            }

            if (secondButtonText != null) {
                secondButtonTitle.setText(secondButtonText);
            }

            new AlphaTouchListener(firstButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    // actionTaken is set before dismissAnimated so the dismiss listener sees the
                    // tap and does not call onCancel again.
                    actionTaken = true;
                    dismissAnimated();
                    if (getCallbacks(ActionDialog.this) != null && getFirstListener(getCallbacks(ActionDialog.this)) != null) {
                        getFirstListener(getCallbacks(ActionDialog.this)).onCancel();
                    }
                    return false;
                }
            });

            new AlphaTouchListener(secondButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    // Uses the same guard as the first button. This button fires onConfirm and
                    // then onDismissed.
                    actionTaken = true;
                    dismissAnimated();

                    if (getCallbacks(ActionDialog.this) != null && getSecondListener(getCallbacks(ActionDialog.this)) != null) {
                        getSecondListener(getCallbacks(ActionDialog.this)).onConfirm();
                    }

                    if (getCallbacks(ActionDialog.this) != null && getThirdListener(getCallbacks(ActionDialog.this)) != null) {
                        getThirdListener(getCallbacks(ActionDialog.this)).onDismissed();
                    }

                    return false;
                }
            });

            //Show dialog animated
            showAnimated();
        }
    }

    public void showSimple(String title, String html, String firstButtonText, String secondButtonText, boolean firstButtonHighlited) {
        mode = 1;
        showWithoutImage(title, html, null, firstButtonText, secondButtonText, firstButtonHighlited);
    }

    public void showWithImage(String title, String html, String firstButtonText, String secondButtonText, boolean firstButtonHighlited, int imageRes) {
        mode = 2;
        showFull(title, html, null, firstButtonText, secondButtonText, firstButtonHighlited, imageRes);
    }

    /**
     * The second button calls onConfirm, the first onCancel. Some screens name the pair
     * onPositive (second button) / onNegative (first button): the defaults join the two names, so
     * a listener overrides either pair.
     */
    public interface ActionListener {
        /**
         * Every call in ActionDialog ignores the returned boolean. With neither name overridden,
         * both defaults return false.
         */
        default boolean onConfirm() {
            return onPositive();
        }

        default boolean onCancel() {
            return onNegative();
        }

        default boolean onPositive() {
            return false;
        }

        default boolean onNegative() {
            return false;
        }
    }

    /** The same listener under the name some screens use. */
    public interface Listener extends ActionListener {
    }

    /** Same as showSimple. */
    public void show(String title, String html, String firstButtonText, String secondButtonText, boolean firstButtonHighlited) {
        showSimple(title, html, firstButtonText, secondButtonText, firstButtonHighlited);
    }

    /** Same as showWithImage (an icon above the title). */
    public void showWithIcon(String title, String html, String firstButtonText, String secondButtonText, boolean firstButtonHighlited, int imageRes) {
        showWithImage(title, html, firstButtonText, secondButtonText, firstButtonHighlited, imageRes);
    }

    /** Same as showWithImage: sets the content and shows it. */
    public void setContent(String title, String html, String firstButtonText, String secondButtonText, boolean firstButtonHighlited, int imageRes) {
        showWithImage(title, html, firstButtonText, secondButtonText, firstButtonHighlited, imageRes);
    }

    /** Same as showFull: the third text is the summary line under the description (null: none). */
    public void showWithExtraButton(String title, String html, String subtitle, String firstButtonText, String secondButtonText, boolean firstButtonHighlited, int imageRes) {
        showFull(title, html, subtitle, firstButtonText, secondButtonText, firstButtonHighlited, imageRes);
    }

    /** Same as setActionListeners. */
    public void setListener(ActionListener listener) {
        setActionListeners(listener);
    }

    /** Shows the dialog again in a new window with the last content (same as recreate). */
    public void reshow() {
        recreate();
    }

    private static ListenerHolder getCallbacks(ActionDialog instance) {
        return instance.callbacks;
    }

    private static void showAgain(ActionDialog instance) {
        instance.showByMode();
    }

    private static Context getContext(ActionDialog instance) {
        return instance.context;
    }

    private static ActionListener getFirstListener(ListenerHolder holder) {
        return holder.firstListener;
    }

    private static ActionListener getSecondListener(ListenerHolder holder) {
        return holder.secondListener;
    }

    static DismissListener getThirdListener(ListenerHolder holder) {
        return holder.thirdListener;
    }

    /**
     * Gets onDismissed after the second button is tapped, or after a dismissal without a tap while
     * the second button is highlighted.
     */
    public interface DismissListener {
        void onDismissed();
    }
}
