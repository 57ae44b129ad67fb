/*
 * Shows a full-screen loading dialog with a Lottie animation after an optional delay. handler and
 * runnable together mark a pending or shown dialog. showDelayed does nothing while they are set,
 * and dismiss cancels any pending post, clears both and closes the window, so the next show starts
 * over. Tapping the background closes the dialog, and so does the close button unless disableClose
 * was called.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.integrity.AlphaTouchListener;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import com.airbnb.lottie.LottieAnimationView;
import com.norvotix.utils.AppUtils;

public class LoadingDialog {

    private Dialog dialog;
    /**
     * Read when the posted runnable runs, so disableClose still takes effect if it is called
     * before the delay ends.
     */
    private boolean closable = true;

    private Handler handler;
    private Runnable runnable;

    public LoadingDialog() {}

    /**
     * Works whether or not a post is pending: a dismiss during the delay removes the runnable, so
     * no dialog appears. Exceptions from Dialog.dismiss are caught.
     */
    public void dismiss() {
        if (handler != null && runnable != null)
            handler.removeCallbacks(runnable);

        handler = null;
        runnable = null;

        try {

            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (Exception e) {
            new StringBuilder().append("dialog: ").append(e.getMessage());
        }
    }

    public void disableClose() {
        closable = false;
    }

    public void show2(Context context) {
        showDelayed(context, 0);
    }

    /** Same as show2: shows the loading dialog at once. */
    public void show(Context context) {
        showDelayed(context, 0);
    }

    public void showDelayed(Context context, long delay) {
        // A second call before dismiss is ignored, even after the dialog has been shown, because
        // the runnable stays set until dismiss clears it.
        if (handler != null || runnable != null) {
            return;
        }

        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread, where the runnable then runs.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {

                // context must be an Activity, and a finishing one gets no dialog.
                if (context == null || ((Activity) context).isFinishing())
                    return;

                dialog = new Dialog(context);

                if (dialog.getWindow() == null)
                    return;

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(ResourceIds3.dialog_loading);
                // No dim layer is drawn behind the window. The background view supplies the
                // backdrop instead, fading from 0 to full alpha over 360 ms.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                View background = dialog.findViewById(ResourceIds2.background_view);
                if (background != null) {
                    background.animate().alpha(0.f).setDuration(0).start();
                    background.animate().alpha(1.f).setDuration(360).start();

                    background.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismiss();
                        }
                    });
                }

                View close = dialog.findViewById(ResourceIds2.close_button);
                if (closable) {
                    new AlphaTouchListener(close, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                        @Override
                        public boolean accept(View view) {
                            dismiss();
                            return false;
                        }
                    });
                } else {
                    close.setVisibility(View.GONE);
                }

                LottieAnimationView loadingAnim = dialog.findViewById(ResourceIds2.loading_animation);


                if (loadingAnim != null) {
                    String animation = "loading_data_general.json";
                    // A dark theme picks the dark animation asset.
                    if (AppUtils.isDarkTheme(context))
                        animation = "loading_data_general_dark.json";

                    loadingAnim.setAnimation(animation);
                    loadingAnim.playAnimation();
                }

                dialog.show();
            }
        };

        handler.postDelayed(runnable, delay);
    }
}
