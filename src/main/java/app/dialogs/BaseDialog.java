package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.resources.Ids;
import com.norvotix.utils.AppUtils;

/**
 * Base class for application dialogs providing common show/dismiss
 * animation logic, dialog window configuration, and dismiss permission control.
 *
 * <p>Concrete dialog classes extend this class and show their own layouts.</p>
 *
 * <p>Common animation pattern used by the dialogs:</p>
 * <ul>
 *     <li><b>Show:</b> dialog container slides up from offscreen, background fades in</li>
 *     <li><b>Dismiss:</b> dialog container slides down offscreen, background fades out,
 *     then {@code dialog.dismiss()} is called after animation completes</li>
 * </ul>
 */
public abstract class BaseDialog {

    /**
     * Duration of show/dismiss animations in milliseconds.
     */
    public final long animationDuration = 360;

    /**
     * Offset for the slide animation. Set to screen height in
     * {@link #initTranslationOffset(Activity)} so that the dialog starts fully off-screen.
     */
    public int translationOffset = 2000;

    /**
     * Flag controlling whether the dialog can currently be dismissed
     * by the close button.
     */
    public boolean dismissable = true;

    /**
     * The underlying {@link Dialog} instance, created by subclasses.
     */
    public Dialog dialog;

    /**
     * Plays the dismiss animation (slide-down + fade-out) on the dialog container
     * and close button, then calls {@link Dialog#dismiss()} after
     * {@link #animationDuration} ms.
     *
     * <p>The dismiss is delayed to allow the animation to finish before the dialog is removed.</p>
     */
    public void dismissAnimated() {
        // Both views are optional in a layout, so each animation runs only if its view exists. The
        // delayed dismiss below is scheduled either way.
        if (dialog != null) {
            View btn_close_alpha = dialog.findViewById(Ids.dialog_background);
            View relative_window = dialog.findViewById(Ids.dialog_window);

            if (relative_window != null) {
                relative_window.animate()
                        .translationY(translationOffset)
                        .setDuration(animationDuration)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .start();
            }

            if (btn_close_alpha != null) {
                btn_close_alpha.animate().alpha(0f).setDuration(animationDuration).start();
            }

            // The dismiss waits the same 360 ms as the slide and fade, so the window is not
            // removed mid-animation. A Handler made with no looper argument posts to the looper of
            // the calling thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The dialog field is read when the runnable runs, not when it is posted. If a
                    // subclass has put a new Dialog in the field by then, that newer one is
                    // dismissed.
                    if (dialog != null) {
                        // Any exception from dismiss, for example once the owning window has gone,
                        // is swallowed. The call then has no effect.
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            // Ignore
                        }
                    }
                }
            }, animationDuration);
        }
    }

    /**
     * Configures the dialog's window appearance for full-screen overlay.
     *
     * <p>Applies the following settings:</p>
     * <ul>
     *     <li>No dimming ({@code FLAG_DIM_BEHIND} cleared)</li>
     *     <li>Transparent background (color 0)</li>
     *     <li>Full screen width and height</li>
     * </ul>
     *
     * <p>Also wires the close button's click listener to trigger {@link #dismissAnimated()}
     * while the dialog is dismissable.</p>
     */
    public void setupWindow() {
        if (dialog != null) {
            if (dialog.getWindow() != null) {
                // No dimming is applied here; only the layout's own background view sits behind
                // the window.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // The background view also acts as the close target. The listener checks dismissable
            // at click time, so a later setDismissable call takes effect without rewiring.
            View btn_close_alpha = dialog.findViewById(Ids.dialog_background);
            if (btn_close_alpha != null) {
                btn_close_alpha.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dismissable)
                            dismissAnimated();
                    }
                });
            }
        }
    }

    /**
     * Sets whether the dialog can be dismissed via the close button.
     *
     * <p>When set to {@code false}, the close button click listener will
     * not trigger {@link #dismissAnimated()}.</p>
     *
     * @param dismissable {@code true} to allow dismissal, {@code false} to prevent it
     */
    public void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
    }

    /**
     * Displays the dialog and plays the entrance animation.
     *
     * <p>Shows the dialog window, then animates:</p>
     * <ul>
     *     <li>Dialog container slides up from below the screen ({@link #translationOffset})
     *     to its normal position (translationY = 0) over {@link #animationDuration} ms</li>
     *     <li>Close button fades in (alpha 0 to 1) over {@link #animationDuration} ms</li>
     * </ul>
     *
     * <p>No-op if the dialog is already showing.</p>
     */
    public void showAnimated() {
        // Returns early if the dialog is already showing, so a second call does not restart the
        // entrance animation.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        } else {
            return;
        }
        View btn_close_alpha = dialog.findViewById(Ids.dialog_background);
        View relative_window = dialog.findViewById(Ids.dialog_window);
        if (relative_window != null) {
            // A zero-length animation first puts the container at the off-screen offset. The slide
            // then always starts from below, wherever the view was left.
            relative_window.animate()
                    .translationY(translationOffset)
                    .setDuration(0)
                    .start();
            relative_window.animate()
                    .translationY(0)
                    .setDuration(animationDuration)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();
        }
        if (btn_close_alpha != null) {
            // Alpha is reset to 0 first for the same reason, so the fade always runs the full 0 to
            // 1.
            btn_close_alpha.animate()
                    .alpha(0f)
                    .setDuration(0)
                    .start();
            btn_close_alpha.animate()
                    .alpha(1f)
                    .setDuration(animationDuration)
                    .start();
        }
    }

    /**
     * Initializes {@link #translationOffset} based on the device screen height.
     *
     * @param activity The parent activity used to obtain window metrics
     */
    public void initTranslationOffset (Activity activity) {
        // Until this runs, the offset stays at 2000 px. On a screen taller than that, the entrance
        // would start partly visible.
        translationOffset = AppUtils.getScreenHeight(activity);
    }
}
