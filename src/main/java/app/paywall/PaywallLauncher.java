/*
 * Constructing a launcher is the whole action. The constructor stores its arguments and ends by
 * calling launch. launch checks the purchase for the current course language and, while locked,
 * posts the subscription dialog to the main thread after the delay.
 */
package app.paywall;

import android.os.Handler;
import android.os.Looper;

import com.norvotix.activities.baseGames.AbstractActivity;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;

import app.dialogs.SubscriptionDialog;

/**
 * Opens the paywall for locked course content (a letter page, a rule) tapped in a lesson: when the
 * course language is not unlocked by a purchase, the subscription offer (SubscriptionDialog, prices
 * from the store) is shown after delayMs; with a purchase in force nothing is shown. item is the
 * tapped content (a rule, or null for a letter page), courseType 3 letters / 4 rules, position its
 * page; animated shows the dialog animated; the other arguments say where it was opened from and
 * are kept for the purchase log.
 */
public class PaywallLauncher {
    public final AbstractActivity activity;
    public final Object item;
    public final int courseType;
    public final int position;
    public final boolean animated;
    public final boolean fromGame;
    public final long delayMs;
    public final int gameId;
    public final int source;
    /**
     * Stays null until the delayed task runs. It stays null for good when the content is unlocked
     * or the activity was finishing by then.
     */
    public SubscriptionDialog dialog;

    public PaywallLauncher(AbstractActivity activity, Object item, int courseType, int position, boolean animated,
                           boolean fromGame, long delayMs, int gameId, int source) {
        this.activity = activity;
        this.item = item;
        this.courseType = courseType;
        this.position = position;
        this.animated = animated;
        this.fromGame = fromGame;
        this.delayMs = delayMs;
        this.gameId = gameId;
        this.source = source;
        // launch comes after every field is assigned. Because it is final, it cannot be overridden
        // to run on a half-built subclass.
        launch();
    }

    /** True when the paywall applies: the course language is not unlocked by a purchase. */
    public boolean isLocked() {
        // A null activity counts as unlocked, so nothing is posted.
        return activity != null && !BillingManager.getInstance(activity).isPurchased(AppUtils.getLanguageId(activity));
    }

    public final void launch() {
        if (!isLocked()) return;
        // Posting to the main looper puts the dialog on the UI thread wherever the launcher was
        // built. A negative delay is clamped, so -500 becomes 0.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // The activity may have started finishing during the delay; in that case no dialog is
            // made.
            if (activity.isFinishing()) return;
            dialog = new SubscriptionDialog(activity);
            dialog.showOffer(animated);
        }, Math.max(0L, delayMs));
    }
}
