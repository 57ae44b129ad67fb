/*
 * Shows a loading dialog with a Lottie animation chosen by theme and a close image. Closing it or
 * cancelling it calls resolveCallback, which has no effect because no callback is stored.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;

import app.integrity.AlphaTouchListener;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import com.norvotix.utils.AppUtils;

public class LoadingDialog2 extends BaseDialog {

    public abstract static class LoadingCallback {
    }

    // No callback is kept, so this always yields null.
    public static LoadingCallback resolveCallback(LoadingDialog2 loadingDialog) {
        return null;
    }

    /**
     * Closes through the base class's animated dismiss.
     */
    public void cancel() { dismissAnimated();  }

    public void show(Context context) {
        if (((Activity) context).isFinishing()) return;

        // Each call builds a new Dialog, so a repeat show never reuses a window that already has
        // content.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.dialog_loading);
        setupWindow();

        // The asset name depends on dark theme; setAnimation(String) loads that JSON from the
        // app's assets.
        String lottieHolder = AppUtils.isDarkTheme(context)?"loading_data_general_dark.json":"loading_data_general.json";

        LottieAnimationView man = dialog.findViewById(ViewIds.loading_animation);
        // The view may be missing from the layout, so the animation is set only when it is found.
        if (man != null)   man.setAnimation(lottieHolder);

        ImageView btnClose = dialog.findViewById(ViewIds.close_image);


        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                resolveCallback(LoadingDialog2.this);
            }
        });

        new AlphaTouchListener(btnClose, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                // A close tap first dismisses with animation, then calls resolveCallback.
                dismissAnimated();
                resolveCallback(LoadingDialog2.this);
                return false;
            }
        });


        showAnimated();
    }
}
