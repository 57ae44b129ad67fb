package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import app.resources.Ids;
import app.resources.Layouts;
import com.norvotix.utils.AppUtils;

/**
 * Dialog that prompts the user to enable exact alarm permission
 * (or notification permission) in the system settings.
 *
 * <p>Features:</p>
 * <ul>
 *     <li>Settings button opens system settings (appropriate variant)</li>
 *     <li>Later button dismisses the dialog</li>
 *     <li>Back/outside touch dismisses the dialog</li>
 * </ul>
 *
 * @see BaseDialog
 */
public class ExactAlarmDialog extends BaseDialog {

    /** Context used for starting intents and finding resources */
    public final Context context;

    /** Whether the exact alarm variant is used instead of the notification settings one */
    public final boolean fromSettings;

    /** Whether exact alarm permission is already granted */
    public final boolean alarmPermitted;

    /**
     * Shortcut constructor defaulting to the notification settings variant.
     *
     * @param context Context for the dialog window
     */
    public ExactAlarmDialog(Context context) {
        // Defaults to the notification-settings variant. alarmPermitted=true has no effect on that
        // branch.
        this(context, false, true);
    }

    /**
     * Creates the dialog with specific variants.
     *
     * @param context          Context for the dialog window
     * @param fromSettings     If {@code true}, the settings button opens the exact alarm settings;
     *                         if {@code false}, it opens the notification settings
     * @param alarmPermitted   If {@code true}, exact alarm is already granted;
     *                         if {@code false}, user needs to grant it
     */
    public ExactAlarmDialog(Context context, boolean fromSettings, boolean alarmPermitted) {
        dialog = new Dialog(context);
        this.context = context;
        this.fromSettings = fromSettings;
        this.alarmPermitted = alarmPermitted;
    }

    /**
     * Displays the dialog with a slide-up animation.
     *
     * @param open {@code true} to play entrance animation, {@code false} to show instantly
     */
    public void showDialog(boolean open) {
        // The context must be an Activity, or this cast throws. A finishing activity gets no
        // dialog at all.
        if (!((Activity) context).isFinishing()) {
            // The no-title feature must be requested before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(Layouts.dialog_exact_alarm);
            setupWindow();


            // Neither button lookup is null-checked, so the layout must contain both ids.
            LinearLayout btnNsettings = dialog.findViewById(Ids.settings_button);
            btnNsettings.setOnClickListener((view) -> onSettingsClick(view));

            LinearLayout btnLater = dialog.findViewById(Ids.later_button);
            btnLater.setOnClickListener((view) -> onLaterClick(view));


            // Back press or an outside touch goes through the animated dismiss, like the Later
            // button.
            dialog.setOnCancelListener((di) -> onCancelled(di));

            if (open)
                showAnimated();
            else
                dialog.show();
        }
    }

    /**
     * Handles click on the "Settings" button.
     *
     * <p>Dismisses the dialog and opens the appropriate settings screen:
     * if fromSettings is {@code true} and the alarm is not granted, opens the
     * "Schedule exact alarm" settings page;
     * if fromSettings is {@code false}, opens the notification settings.</p>
     *
     * @param v The settings button that was clicked
     */
    public final void onSettingsClick(View v) {
        // The dismiss animation starts first, and the settings screen opens while it plays.
        dismissAnimated();
        try {
            if (fromSettings) {

                // When fromSettings is true and the alarm is already permitted, nothing opens and
                // the click only dismisses.
                if (!alarmPermitted) {
                    // The "package:" URI targets this app's own entry. Any failure from
                    // startActivity, such as no matching activity, is caught and ignored.
                    context.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + context.getPackageName())));
                }
            } else {
                AppUtils.openNotificationSettings(context);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles click on the "Later" button by dismissing the dialog.
     *
     * @param v The "Later" button that was clicked
     */
    public final void onLaterClick(View v) {
        dismissAnimated();
    }

    /**
     * Handles dialog cancellation (back press or outside touch).
     *
     * @param dialog The dialog that was cancelled
     */
    public final void onCancelled(DialogInterface dialog) {
        dismissAnimated();
    }
}
