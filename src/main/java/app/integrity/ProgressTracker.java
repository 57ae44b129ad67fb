/*
 * requestProgress is the only path that changes the stored count: track calls it on start for a
 * signed-in user, and every outcome ends in report, which hands the count to the one listener set
 * through setProgressListener. The cloud answer arrives in a callback, so the listener hears it
 * after requestProgress has returned. Without a listener the count is still stored but not passed
 * on.
 */
package app.integrity;

import android.content.Context;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

/**
 * Tracks the friends who joined through this user's invite link (the "guests" of the invite
 * screen, StatsFragment): their count is the referred total "rt" of the user's referral node
 * v1/users/&lt;uid&gt;/cg/rf in the cloud database (the node ReferralManager.syncRewards reads), kept
 * in AppPreferences' guest count. Inviting stays possible while the count is below
 * ConfigLoader.getGuestLimit.
 */
public class ProgressTracker {

    public interface ProgressListener {
        /** The current guest count. */
        void onProgress(int progress);
    }

    /**
     * A single listener: a new one replaces the old, and null makes report do nothing.
     */
    public ProgressListener listener;

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    /** Whether the invite screen applies: a signed-in user (the invite carries the uid) and a guest limit above 0. */
    public boolean hasProgress(Context context) {
        return AppUtils.isActivityReady(context) && new ConfigLoader().getGuestLimit(context) > 0;
    }

    /** On start: refreshes the stored guest count of a signed-in user. */
    public void track(Context context) {
        if (AppUtils.isActivityReady(context)) {
            requestProgress(context);
        }
    }

    /**
     * Reads the guest count from the cloud (signed-in user) and reports it to the listener; without
     * a user, or when the read fails, the stored count is reported.
     */
    public void requestProgress(final Context context) {
        if (context == null) {
            return;
        }
        // Only a ready activity yields a uid, and a null uid from getCorrectUid also falls back to
        // the stored count without any cloud read.
        final String uid = AppUtils.isActivityReady(context) ? AppUtils.getCorrectUid(context, null) : null;
        if (uid == null) {
            report(AppPreferences.getGuestCount(context));
            return;
        }
        hi.g_2.b().f("v1").w("users").w(uid).w("cg").w("rf").w("rt").b(new hi.q_2() {
            @Override
            public void a(hi.b_2 error) {
                report(AppPreferences.getGuestCount(context));
            }

            @Override
            public void b(hi.a_2 snapshot) {
                // The stored count is the starting value, so a null snapshot, a null value or
                // unparsable text leaves it unchanged. Example: a value whose text is "4" gives 4;
                // text such as "4.0" fails parsing and keeps the stored count.
                int count = AppPreferences.getGuestCount(context);
                if (snapshot != null && snapshot.g() != null) {
                    try {
                        count = Integer.parseInt(String.valueOf(snapshot.g()));
                    } catch (NumberFormatException ignored) {
                    }
                }
                // Written back even when unchanged, so after a read the stored count always equals
                // the value just reported.
                AppPreferences.setGuestCount(context, count);
                report(count);
            }
        });
    }

    /** Shares the user's invite link; the share chooser is started for result (request 888). */
    public void startInvite(Context context) {
        if (context == null || !AppUtils.isActivityReady(context)) {
            return;
        }
        new ReferralManager().sendInvite(context, AppUtils.getCorrectUid(context, null), true);
    }

    public final void report(int count) {
        if (listener != null) {
            listener.onProgress(count);
        }
    }
}
