/*
 * Shows a dialog that plays a Lottie animation; when the animation ends, the dialog closes itself
 * and may open an offer screen chosen by mode. Callers set mode and the item lists through the
 * setters before show, because the end listener reads them only when the animation finishes. Mode
 * 1 opens OfferFragment2 from secondItems and mode 2 opens OfferFragment3 from firstItems. Each
 * needs a list of exactly two plans; any other mode or list size only closes the dialog. The
 * animation and the offer step run only when show is called with animating false.
 */
package app.dialogs;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.Plan;

import app.resources.AnimRes;
import app.resources.ColorResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import java.util.ArrayList;
import onboarding.OfferFragment2;
import onboarding.OfferFragment3;

public class AnimatedDialog extends BaseDialog {
    private final Context context;

    /**
     * Raw lists read by index: item 0 is the current or base plan and item 1 the offer plan. The
     * casts at the animation end need firstItems to hold Plan objects and secondItems to hold
     * Plan.BillingProduct objects.
     */
    private ArrayList firstItems, secondItems;

    /**
     * Defaults to 0, which opens nothing after the animation.
     */
    private int mode;

    public void setFirstItems(ArrayList firstItems) {
        this.firstItems = firstItems;
    }

    public void setSecondItems(ArrayList secondItems) {
        this.secondItems = secondItems;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public AnimatedDialog(Context context) {
        dialog = new Dialog(context);
        this.context = context;
    }

    /**
     * With animating true, the window only gets the BaseDialog entrance through showAnimated, and
     * no Lottie animation or offer step is set up.
     */
    public void show(boolean animating) {
        boolean isFinishing = ((Activity) context).isFinishing();
        if (!isFinishing) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ResourceIds3.dialog_animated);

            setupWindow();
            if (animating) {
                showAnimated();
            } else {
                dialog.show();

                final LottieAnimationView animation = dialog.findViewById(ResourceIds2.dialog_animation);
                animation.setAnimation(ColorResourceIds.colorId);
                animation.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // do nothing
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        dismissAnimated();

                        switch (mode) {
                            case 1:
                                // Needs a non-null context and exactly two entries, so a list of
                                // one or three items opens nothing. The context must be a
                                // MainActivity, which is also a FragmentActivity, for the casts
                                // below.
                                if (getContext(AnimatedDialog.this) != null && getSecondItems(AnimatedDialog.this) != null && getSecondItems(AnimatedDialog.this).size() == 2) {
                                    ((MainActivity) getContext(AnimatedDialog.this)).hideBottomNavigation();
                                    FragmentManager fm = ((FragmentActivity) getContext(AnimatedDialog.this)).getSupportFragmentManager();
                                    FragmentTransaction ft = fm.beginTransaction();
                                    OfferFragment2 offerFragment2 = new OfferFragment2();
                                    offerFragment2.setFromOffer(true);
                                    offerFragment2.setCurrentPlan((Plan.BillingProduct) getSecondItems(AnimatedDialog.this).get(0));
                                    offerFragment2.setOfferPlan((Plan.BillingProduct) getSecondItems(AnimatedDialog.this).get(1));
                                    // Sets an enter animation only, since 0 means no exit
                                    // animation. commitAllowingStateLoss lets the commit go
                                    // through after the activity has saved its state, but the
                                    // change may then be lost on restore.
                                    ft.setCustomAnimations(AnimRes.fragment_enter, 0);
                                    ft.add(ResourceIds2.fragment_container, offerFragment2);
                                    ft.commitAllowingStateLoss();
                                }

                                break;
                            case 2:
                                // Uses the same two-entry rule as mode 1, read from firstItems
                                // with each entry cast to Plan.
                                if (getFirstItems(AnimatedDialog.this) != null && getFirstItems(AnimatedDialog.this).size() == 2) {
                                    ((MainActivity) getContext(AnimatedDialog.this)).hideBottomNavigation();
                                    FragmentManager fm = ((FragmentActivity) getContext(AnimatedDialog.this)).getSupportFragmentManager();
                                    FragmentTransaction ft = fm.beginTransaction();
                                    OfferFragment3 openOfferFragment3 = new OfferFragment3();
                                    openOfferFragment3.setShowOnExit(true);
                                    openOfferFragment3.setBasePlan((Plan) getFirstItems(AnimatedDialog.this).get(0));
                                    openOfferFragment3.setOfferPlan((Plan) getFirstItems(AnimatedDialog.this).get(1));
                                    ft.setCustomAnimations(AnimRes.fragment_enter, 0);
                                    ft.add(ResourceIds2.fragment_container, openOfferFragment3);
                                    ft.commitAllowingStateLoss();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        //do nothing
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        //do nothing
                    }
                });

                animation.playAnimation();
            }
        }
    }

    private static Context getContext(AnimatedDialog instance) {
        return instance.context;
    }

    private static ArrayList getSecondItems(AnimatedDialog instance) {
        return instance.secondItems;
    }

    private static ArrayList getFirstItems(AnimatedDialog instance) {
        return instance.firstItems;
    }
}
