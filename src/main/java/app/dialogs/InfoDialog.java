/*
 * Shows the details of one achievement level: its icon, name, description and, for marked levels
 * with a bitmap icon, a share button. show stores the context, level and fragment manager in
 * fields, so the listener from createDismissListener can later dismiss a showing dialog and build
 * it again with the same data. The share button hands the fragment manager, code 37 and the level
 * to EndgameLauncher.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import androidx.core.content.ContextCompat;
import app.endgame.EndgameLauncher;
import app.integrity.AchievementManager;
import app.integrity.AlphaTouchListener;
import app.resources.ColorRes;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;

import com.norvotix.widgets.textview.TextViewCustom;

public class InfoDialog extends BaseDialog
{
    public Context context;
    public AchievementManager.AchievementLevel data;
    public FragmentManager fragmentManager;

    /**
     * The returned listener acts only while the dialog is showing: it dismisses it and, unless the
     * activity is finishing, calls show again, which creates a fresh Dialog.
     */
    public DismissListener createDismissListener()
    {
        return () ->
        {
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
                if (!((Activity) context).isFinishing())
                {
                    dialog = new Dialog(context);
                    show(context, fragmentManager, data);
                }
            }
        };
    }
    public void show(Context ctx, FragmentManager manager, AchievementManager.AchievementLevel info)
    {
        // A finishing activity returns here before any field is changed.
        if (((Activity) ctx).isFinishing()) return;

        this.context = ctx;
        this.data = info;
        this.fragmentManager = manager;

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.dialog_info);
        setupWindow();

        ImageView icon = dialog.findViewById(ViewIds.info_icon);
        TextView title = dialog.findViewById(ViewIds.info_title);
        TextViewCustom description = dialog.findViewById(ViewIds.info_description);
        View shareView = dialog.findViewById(ViewIds.info_share_button);

        Bitmap bitmap = data.loadFilledIcon(context);

        // Three icon states: a bitmap for a marked level is shown untinted on the unlocked
        // background, a bitmap for an unmarked level is tinted with the locked colour via SRC_IN
        // and has no background, and without a bitmap a fixed unlocked or locked drawable is used.
        if (bitmap != null)
        {
            icon.setImageBitmap(bitmap);
            if (data.marked)
            {
                icon.clearColorFilter();
                icon.setBackground(ContextCompat.getDrawable(context, ResourceIds.achievement_unlocked_background));
            }
            else
            {
                icon.setBackground(null);
                icon.setColorFilter(ContextCompat.getColor(context, ColorRes.achievement_locked_tint), PorterDuff.Mode.SRC_IN);
            }
        }
        else
        {
            icon.setImageResource(data.marked ? ResourceIds.achievement_unlocked_icon : ResourceIds.achievement_locked_icon);
        }

        title.setText(data.name);
        // Marked levels format description and others format title, each with requiredValue as the
        // single argument; e.g. a template containing %d with requiredValue 10 shows 10 in its
        // place.
        description.setTextHtml(String.format(data.marked ? data.description : data.title, data.requiredValue));
        // The share button shows only when the level is marked and a bitmap icon loaded.
        shareView.setVisibility(data.marked && bitmap != null ? View.VISIBLE : View.GONE);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                // no cancel callback is ever attached
            }
        });

        AlphaTouchListener alphaSharView = new AlphaTouchListener(shareView, true);
        alphaSharView.setTouchFilter(view ->
        {
            new EndgameLauncher().launch(manager, 37, info);
            return false;
        });

        showAnimated();
    }

    public static abstract class InfoBase
    {
    }
}
