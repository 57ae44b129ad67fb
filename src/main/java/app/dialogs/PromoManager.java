/*
 * Decides which single promotional or informational popup the dashboard shows, and tracks it while
 * it is up. Each show method checks its own gates, such as preferences, account state, billing,
 * level data or remote config. It then builds one dialog or fragment, stores it in a field and
 * puts the dialog's dismiss callback in current. The dialog's listener later sets both back to
 * null. canShowPromo and hasActivePromo read that shared state, so most show methods refuse a
 * second popup while one is in front. The methods at the end are the entry points the main
 * activity calls, and each routes to one or more show methods.
 */
package app.dialogs;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;

import app.integrity.ConfigLoader;
import app.integrity.ReferralManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.challenge.ChallengeDialog;
import app.challenge.ResultDialog;
import app.challenge.ShareChallengeFragment;
import app.dashboard4.AccessChecker;
import com.norvotix.utils.BillingManager;
import app.dashboard4.CourseStats;
import app.endgame.OfferFragment;
import app.endgame.PremiumFeaturesFragment;
import app.offer.OfferManager;
import app.resources.AnimRes2;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds4;

import com.norvotix.activities.AuthActivity;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.Plan;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import database.AppDatabase;
import database.DatabaseHelper;

import org.greenrobot.eventbus.EventBus;
import i9.CardList;
import i9.FindPairsFragment;
import i9.FindPairsOffer;
import i9.WordLoader;

import lessons.LessonState;

import app.levels.LevelGroup;

import events.DashboardEvent;
import models.ReverseTrialConfig;

import pj.n_2;
import pj.u_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class PromoManager {

    /**
     * Each of these fields holds one show method's dialog from creation until that dialog's
     * listener nulls it. Which method fills a field is seen only at the assignment: for example,
     * showTrialOffer sets trialOffer, showLevelUpOffer sets surveyPrompt and showRatePrompt sets
     * rateApp. hasActivePromo treats any non-null field in its list as a popup in front.
     */
    public ConfirmChoiceDialog trialOffer;
    public SubscriptionDialog courseUnlock;
    public DualChoiceDialog bonusPopup;
    public CountDialog dailyGift;
    public PostponeDialog promoBanner;
    public StatsDialog surveyPrompt;
    public ReferralInfoDialog rateApp;
    public RewardDialog discountOffer;
    public MessageDialog messageDialog;
    public ChoiceDialog3 fullscreenAd;
    public ActionDialog confirmDialog;
    public ChallengeDialog gameDialog;
    public ResultDialog ratingDialog;
    public FindPairsOffer findPairsOffer;
    public TrialDialog reverseTrialGift;

    /**
     * Callback of the dialog in front. A null value means no dialog holds the screen, which
     * canShowPromo requires. dismissCurrent runs it, and so does onOrientationChanged through
     * dismissCurrent.
     */
    public DismissCallback current;

    /**
     * True from the commit of the shake offer fragment until its close listener runs. It is the
     * only marker for that offer, because showShakeOffer never assigns current.
     */
    public boolean shakeOfferShown = false;

    /**
     * Shows the level-count dialog when at least one of the three content kinds, passed as ids 1,
     * 2 and 3 to getLevelDifference, has levels ahead of the user. All three differences are
     * handed to the dialog as they are, including zero or negative ones.
     */
    public void showDailyGift(Context ctx) {
        if (!canShowPromo(ctx)) return;

        if (!AppPreferences.isLevelsInformEnabled(ctx)) return;

        int diffOnline = getLevelDifference(ctx, 1);
        int diffOffline = getLevelDifference(ctx, 2);
        int diffLangware = getLevelDifference(ctx, 3);

        // Needs at least one positive gap. For example, 0, 2 and -1 open the dialog, while 0, 0
        // and -1 return here.
        if (diffOnline <= 0 && diffOffline <= 0 && diffLangware <= 0) return;

        dailyGift = new CountDialog(ctx, diffOnline, diffOffline, diffLangware);
        dailyGift.showContent(true);

        // Setting current after showContent makes canShowPromo refuse other popups until the
        // listener below clears it.
        current = dailyGift.createReopener();

        dailyGift.setListener(new CountDialog.CountListener() {
            public void onAction() {
                current = null;
                dailyGift = null;
            }
        });
    }

    /**
     * Shown at most once. The share-and-earn cycle preference is set to 2 before the dialog opens,
     * and any later call stops at the cycle check.
     */
    public void showReverseTrial(Context ctx, boolean directly) {
        if (!canShowPromo(ctx)) return;

        if (AppPreferences.getShareAndEarnDialogCycle(ctx) == 2) return;

        long lastShown = AppPreferences.getTrialDialogShownTime(ctx);

        // Needs a recorded time (0 or below counts as never shown) and strictly more than three
        // days since it. Shown on day 10, it passes on day 13.5 but not at exactly day 13.
        boolean isValid = lastShown > 0 && (AppUtils.getTrueTimeMillis() - lastShown) > TimeUnit.DAYS.toMillis(3);

        // Both a direct call and an elapsed timestamp are required, so a call with directly false
        // never opens this dialog.
        if (!directly || !isValid) {
            return;
        }

        AppPreferences.setShareAndEarnDialogCycle(ctx, 2);

        bonusPopup = new DualChoiceDialog(ctx);
        bonusPopup.showContent();

        current = bonusPopup.createReopener();

        bonusPopup.setListener(new DualChoiceDialog.DualChoiceListener() {
            @Override
            public boolean onConfirm() {
                current = null;
                bonusPopup = null;

                // Confirm frees the popup slot and then asks the dashboard, through the event bus,
                // to handle event 19.
                EventBus.getDefault().post(new DashboardEvent(19));
                return false;
            }

            @Override
            public boolean onClose() {
                current = null;
                bonusPopup = null;

                return false;
            }
        });
    }

    /**
     * Only the non-direct path can open the dialog. A direct call marks the offer as handled by
     * writing -1 to the first-open timestamp, and then returns.
     */
    public void showTrialOffer(Context ctx, boolean directly) {
        if (!canShowPromo(ctx)) return;

        long ts = AppPreferences.getFirstOpenAppTimestamp(ctx);

        if (!directly) {
            // A timestamp of 0 or below stops the offer for good, and that includes the -1 written
            // by the direct path and by every button below.
            if (ts <= 0) return;

            long diffMs = AppUtils.getTrueTimeMillis() - ts;
            // Whole days since first open, rounded down. Thirty hours gives 1 and passes, while
            // twenty hours gives 0 and returns.
            int dayIdx = (int) (diffMs / 86400000L);

            if (dayIdx < 1) {
                return;
            }

        } else {
            if (ts != -1) {
                AppPreferences.setFirstOpenAppTimestamp(ctx, -1L);
            }

            return;
        }

        trialOffer = new ConfirmChoiceDialog(ctx);
        trialOffer.showContent(true);

        current = trialOffer.createReopener();

        // Each button writes -1 to the first-open timestamp, so the gate above stops every later
        // call.
        trialOffer.setListener(new ConfirmChoiceDialog.ChoiceListener() {
            @Override
            public boolean onConfirm() {
                AppPreferences.setFirstOpenAppTimestamp(ctx, -1L);
                return false;
            }

            @Override
            public boolean onClose() {
                current = null;
                trialOffer = null;

                AppPreferences.setFirstOpenAppTimestamp(ctx, -1L);
                return false;
            }

            @Override
            public boolean onAlternate() {
                AppPreferences.setFirstOpenAppTimestamp(ctx, -1L);

                // The alternate button also sends a MainActivity host back to its dashboard tab.
                if (ctx instanceof MainActivity) {
                    ((MainActivity) ctx).resetToDashboardTab(true);
                }

                return false;
            }
        });
    }

    /**
     * Referral invite for users who are not signed in. ctx must be an AuthActivity because it is
     * cast without a check. This method does not consult canShowPromo or hasActivePromo itself; it
     * only checks referral availability and the sign-in state.
     */
    public void showConfirmDialog(Context ctx) {
        ReferralManager refMgr = new ReferralManager();
        if (!refMgr.isReferAvailable(ctx)) return;

        boolean loggedIn = ((AuthActivity) ctx).isSignedIn();
        if (loggedIn) return;

        ConfigLoader configLoader = new ConfigLoader();
        // The configured reward amount is formatted into both the title and the message.
        String amount = configLoader.getReferralReward(ctx);

        confirmDialog = new ActionDialog(ctx);
        confirmDialog.setContent(
                ctx.getResources().getString(ResourceIds4.referral_dialog_title, amount),
                ctx.getResources().getString(ResourceIds4.referral_dialog_message, amount),
                ctx.getResources().getString(ResourceIds4.referral_dialog_positive),
                ctx.getResources().getString(ResourceIds4.referral_dialog_negative),
                true,
                ResourceIds.referral_dialog_icon
        );

        // From here canShowPromo fails until one of the two buttons below nulls current.
        current = confirmDialog.createDismissTask();

        confirmDialog.setActionListeners(new ActionDialog.ActionListener() {
            public boolean onConfirm() {
                current = null;
                confirmDialog = null;

                // The positive button frees the slot and then posts dashboard event 18.
                EventBus.getDefault().post(new DashboardEvent(18));
                return false;
            }

            public boolean onCancel() {
                current = null;
                confirmDialog = null;

                return false;
            }
        });
    }

    /**
     * Takes one of two exclusive paths. A signed-in user whose referral is not yet reported gets
     * the info dialog. Otherwise any stored referral error code becomes a message dialog.
     */
    public void showRatePrompt(Context ctx, boolean force) {
        ReferralManager refMgr = new ReferralManager();

        // Check referral status
        if (refMgr.isNotInformed(ctx) && ((AuthActivity) ctx).isSignedIn()) {
            // force skips canShowPromo but not the signed-in and not-informed checks above.
            if (force || canShowPromo(ctx)) {
                rateApp = new ReferralInfoDialog(ctx);
                rateApp.showContent(true);
                current = rateApp.createReopener();

                rateApp.setListener(new ReferralInfoDialog.InfoListener() {
                    public void onAction() {
                        current = null;
                        rateApp = null;
                    }
                });
            }
        } else {
            // A value of -1 means no error is stored, so nothing happens.
            int code = refMgr.getErrorCode(ctx);

            if (code != -1 && canShowPromo(ctx)) {
                // The error is marked before the switch. A code without a message, for example 3,
                // is therefore cleared without showing any dialog.
                refMgr.markNotReferred(ctx);

                Resources res = ctx.getResources();
                String title = res.getString(ResourceIds4.referral_error_title);
                String msg = null;

                // Only codes 2, 4 and 5 have a message. Any other code leaves msg null and the
                // dialog is skipped.
                switch (code) {
                    case 2:
                        msg = res.getString(ResourceIds4.referral_error_code_2);
                        break;
                    case 4:
                        msg = res.getString(ResourceIds4.referral_error_code_4);
                        break;
                    case 5:
                        msg = res.getString(ResourceIds4.referral_error_code_5);
                        break;
                }

                if (msg != null) {
                    messageDialog = new MessageDialog();
                    messageDialog.showDialog(ctx, title, msg);
                    current = messageDialog.createReshowTask();

                    messageDialog.setCancelListener(new MessageDialog.CancelListener() {
                        @Override
                        public void onCancel2() {
                            current = null;
                            messageDialog = null;
                        }
                    });
                }
            }
        }
    }

    /**
     * Needs at least one recorded referral. Here the count only acts as a yes or no.
     */
    public void showDiscountOffer(Context ctx) {
        boolean hasReferred = AppPreferences.getReferredCount(ctx) > 0;
        if (!hasReferred) return;

        if (!canShowPromo(ctx)) return;

        // Show discount offer dialog
        discountOffer = new RewardDialog(ctx);
        discountOffer.showDialog(true);

        // current holds the dialog's callback until the listener frees it.
        current = discountOffer.createCallback();

        discountOffer.setListener(new RewardDialog.Listener() {
            @Override
            public void onAction() {
                current = null;
                discountOffer = null;
            }
        });
    }

    /**
     * Adds the daily offer fragment over the main activity. It checks hasActivePromo rather than
     * canShowPromo and never sets current, so shakeOfferShown is what marks it as up.
     */
    public void showShakeOffer(Context ctx) {
        if (!(ctx instanceof MainActivity)) return;

        MainActivity activity = (MainActivity) ctx;

        if (activity.isDestroyed() || activity.isFinishing()) return;

        if (hasActivePromo()) return;

        OfferManager offers = new OfferManager(ctx);
        int category = offers.classifyOffer(ctx);
        Plan.Offer offer = offers.getOffer(ctx);

        if (offer == null) return;

        // At most once per day index for each offer category: the day stored for that category
        // must be at least one day behind today. This method only reads that day and does not
        // write it.
        if (AppUtils.getTodayDayIndex() - AppPreferences.getShakeShowDay(ctx, category) < 1) return;

        OfferFragment dialog = new OfferFragment();
        Bundle args = new Bundle();

        // The fragment receives the offer under "product" and its category under "category".
        // putSerializable requires Plan.Offer to be Serializable.
        args.putSerializable("product", offer);
        args.putInt("category", category);

        dialog.setArguments(args);
        FragmentManager fm = activity.getSupportFragmentManager();

        // A commit after the state is saved would throw, so the method returns here. That happens
        // before the flag is set, so no flag is left on.
        if (fm.isStateSaved()) return;

        shakeOfferShown = true;
        FragmentTransaction tx = fm.beginTransaction();
        // Tablets slide the fragment in from the right and phones from the top.
        // checkReverseTrialGift and showFindPairs make the same choice.
        tx.setCustomAnimations(
                AppUtils.isTablet(ctx) ? AnimRes2.anim_slide_from_right : AnimRes2.anim_slide_from_top,
                AppUtils.isTablet(ctx) ? AnimRes2.anim_slide_to_right : AnimRes2.anim_slide_to_top
        ).add(ResourceIds2.fragment_container, dialog, "AdShakeOfferFragment").commit();

        // Closing resets both current and the shake flag, which opens both gates again.
        dialog.setOnCloseListener(new OfferFragment.OnCloseListener() {
            public void onClose() {
                current = null;
                shakeOfferShown = false;
            }
        });
    }

    /**
     * Opens the course unlock offer when a premium-eligible user has a total score of 50 or more
     * and the offer type is 7. The hot-offer preference must be on and is switched off before the
     * dialog appears, so the offer shows once.
     */
    public void showScoreRewards(Context ctx, boolean withBonus) {
        if (!isPremiumEligible(ctx)) return;

        long value = AppUtils.getTrueTimeMillis();
        int score = new CourseStats().getTotalScore(ctx);

        OfferManager offerMgr = new OfferManager(ctx);

        new StringBuilder().append(score).append(" ").append(offerMgr.getOfferType()).append(" ").append(AppPreferences.isHotOfferEnabled(ctx));

        if (score >= 50 && offerMgr.getOfferType() == 7) {
            if (!AppPreferences.isHotOfferEnabled(ctx)) return;

            // Show the course unlock dialog
            AppPreferences.setHotOfferState(ctx, false);

            // With the bonus the dialog waits 1.5 seconds. The no-argument Handler posts to the
            // calling thread's looper, so this method must run on a thread that has one, such as
            // the main thread.
            long delay = withBonus ? 1500L : 0;

            // courseUnlock and current are only assigned when the runnable runs. During the delay,
            // canShowPromo and hasActivePromo do not yet see this offer.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    courseUnlock = new SubscriptionDialog(ctx);
                    courseUnlock.setCallback(new SubscriptionDialog.ResultCallback() {
                        public boolean canProceed() {
                            current = null;
                            courseUnlock = null;
                            return false;
                        }
                    });

                    courseUnlock.showOffer(withBonus);

                    current = courseUnlock.createReopenTask();
                }
            }, delay);

            return;
        }
    }

    /**
     * Reports hint purchases. Elements 0 and 1 of the stored array are the two counts put into the
     * message, and the dialog shows when either one is positive. canShowPromo is not consulted.
     */
    public void showHintsInfo(Context ctx) {
        int[] hintPurchases = AppPreferences.getPurchaseHintInform(ctx);

        new StringBuilder().append("checkUserBuyHintsInform: ").append(hintPurchases[0]).append(" ").append(hintPurchases[1]);

        if (hintPurchases[0] <= 0 && hintPurchases[1] <= 0) {
            return;
        }

        // The counts are reset before the dialog shows, so each purchase is reported only once,
        // however the dialog is closed.
        AppPreferences.resetPurchaseHintInform(ctx);

        messageDialog = new MessageDialog();
        messageDialog.showDialog(
                ctx,
                ctx.getString(ResourceIds4.hints_purchased_title),
                ctx.getString(ResourceIds4.hints_purchased_message, String.valueOf(hintPurchases[0]), String.valueOf(hintPurchases[1]))
        );

        current = messageDialog.createReshowTask();

        messageDialog.setCancelListener(new MessageDialog.CancelListener() {
            @Override
            public void onCancel2() {
                current = null;
                messageDialog = null;
            }
        });
    }

    /**
     * The shared gate for most show methods. It needs a context, an empty current and the dialog
     * priority preference switched off.
     */
    public final boolean canShowPromo(Context ctx) {
        return ctx != null && current == null && !AppPreferences.getDialogPriorityState(ctx);
    }

    /**
     * Looks only at the listed fields and the shake flag, not at current; isShowing checks both.
     */
    public boolean hasActivePromo() {
        return trialOffer != null ||
                courseUnlock != null ||
                bonusPopup != null ||
                dailyGift != null ||
                promoBanner != null ||
                surveyPrompt != null ||
                rateApp != null ||
                discountOffer != null ||
                messageDialog != null ||
                fullscreenAd != null ||
                gameDialog != null ||
                ratingDialog != null ||
                findPairsOffer != null ||
                shakeOfferShown ||
                reverseTrialGift != null;
    }

    /**
     * Listener of the registration prompt, which frees the slot and the prompt's field.
     */
    public final void clearActive() {
        current = null;
        fullscreenAd = null;
    }

    /**
     * Status 0 and status 3 are never eligible, status 1 only below level 12, and any other status
     * always. For example, status 1 at level 11 is eligible, status 1 at level 12 is not, and
     * status 2 at any level is.
     */
    public final boolean isPremiumEligible(Context ctx) {
        int langId = AppUtils.getLanguageId(ctx);
        LessonState state = BillingManager.getInstance(ctx).getLessonState(langId);

        return 0 != state.getStatus() &&
                ((state.getStatus() != 1 || state.getLevel() < 12) &&
                        state.getStatus() != 3);
    }

    /**
     * Returns how many content levels lie ahead of the user for one content kind: 1 reads the
     * alphabet tables, 2 the words tables and any other id the phrases tables. It returns 0 for a
     * null context, a missing user level, a content level of zero or less, or any exception.
     */
    public final int getLevelDifference(Context ctx, int appId) {
        if (ctx == null) return 0;

        int userLevel = -1;
        int contentLevel = -1;

        try {
            // The saved language id drives the user-level queries and the active one the content
            // queries; for the alphabet only the active id is used.
            int userLang = AppUtils.getSavedLanguageId(ctx);
            int activeLang = AppUtils.getLanguageId(ctx);
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(ctx);
            AppDatabase sqlHelper = AppDatabase.getInstance(ctx);

            String qUser = "";
            String qContent = "";

            switch (appId) {
                case 1:
                    qUser = "Select available from Alphabet_Levels_Info where language_id = " + activeLang;
                    break;
                case 2:
                    qUser = "Select translation_level from Words_Levels_Info where language_id = " + userLang;
                    qContent = "Select audio_level from Words_Levels_Info where language_id = " + activeLang;
                    break;
                default:
                    qUser = "Select translation_level from Phrases_Levels_Info where language_id = " + userLang;
                    qContent = "Select audio_level from Phrases_Levels_Info where language_id = " + activeLang;
                    break;
            }

            Cursor cursor;

            // For the alphabet, the user level is the "available" column. A null cursor returns 0
            // at once, and a missing row leaves userLevel at -1, which the final check also turns
            // into 0.
            if (appId == 1) {
                cursor = dbHelper.query(qUser);

                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        userLevel = cursor.getInt(0);
                    }

                    cursor.close();

                } else {
                    return 0;
                }

                // The alphabet has a single level when it is available for the language
                contentLevel = AppUtils.hasAlphabet(ctx, activeLang) ? 1 : 0;
            } else {
                // Both values default to 0 when a cursor is null or has no row.
                int userVal = 0;
                int contentVal = 0;

                cursor = dbHelper.query(qUser);

                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        userVal = cursor.getInt(0);
                    }

                    cursor.close();
                }

                cursor = dbHelper.query(qContent);

                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        contentVal = cursor.getInt(0);
                    }

                    cursor.close();
                }

                // The user's level is the lower of the two values: a translation level of 3 and an
                // audio level of 5 give 3.
                userLevel = Math.min(userVal, contentVal);

                // Descriptor values keep the level values when no row is found
                int descriptorQuery = userVal;
                int descriptorLevel = contentVal;

                // Descriptor rows from the second database override the content bounds. The
                // user-language row supplies ParamID1 and the active-language row ParamID2.
                String qDescriptorUser = "Select ParamID1 from LanguageDescriptors where AppID = " + appId + " and DescriptorID = 1 and LanguageID = " + userLang;
                String qDescriptorContent = "Select ParamID2 from LanguageDescriptors where AppID = " + appId + " and DescriptorID = 1 and LanguageID = " + activeLang;

                cursor = sqlHelper.query(qDescriptorUser);

                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        descriptorQuery = cursor.getInt(0);
                    }

                    cursor.close();
                }

                cursor = sqlHelper.query(qDescriptorContent);

                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        descriptorLevel = cursor.getInt(0);
                    }

                    cursor.close();
                }

                // Continuing the example, descriptor values 6 and 8 give a contentLevel of 6 and a
                // result of 3. With no descriptor rows, contentLevel is min(3, 5) = 3 and the
                // result is 0.
                contentLevel = Math.min(descriptorQuery, descriptorLevel);
            }

        } catch (Exception e) {
            // Any failure falls back to the sentinel values, which the check below turns into 0.
            userLevel = -1;
            contentLevel = -1;
        }

        // The result is negative when the user is past the content level; showDailyGift acts only
        // on positive values.
        if (userLevel == -1 || contentLevel <= 0) {
            return 0;
        }

        return contentLevel - userLevel;
    }

    /**
     * Runs the front dialog's callback without clearing current, so the callback decides what
     * follows. The challenge dialog's callback, for example, rebuilds that dialog.
     */
    public void dismissCurrent() {
        if (current != null) {
            current.dismiss();
        }
    }

    /**
     * Challenge result dialog, shown only when the challenge alphabet is available. Besides the
     * context check, that is its only gate, with no canShowPromo check.
     */
    public void showRatingDialog(Context ctx) {
        if (ctx == null) return;

        if (!AppUtils.hasChallengeAlphabet(ctx)) return;

        ratingDialog = new ResultDialog(ctx);
        ratingDialog.showDialog();
        current = ratingDialog.createCallback();

        ratingDialog.setListener(new ResultDialog.Callback() {
            @Override
            public void onClose() {
                current = null;
                ratingDialog = null;
            }

            @Override
            public void onShare() {
                current = null;
                ratingDialog = null;

                // Share frees the slot first and then opens the share fragment, but only on a
                // MainActivity host.
                if (ctx instanceof MainActivity) {
                    new ShareChallengeFragment().show(((MainActivity) ctx).getSupportFragmentManager());
                }
            }
        });
    }

    /**
     * ctx must be a MainActivity, because it is cast for the fragment manager without a check.
     */
    public void showGameDialog(Context ctx) {
        if (ctx == null) return;

        if (!AppUtils.hasChallengeAlphabet(ctx)) return;

        gameDialog = new ChallengeDialog();
        gameDialog.showDialog(((MainActivity) ctx).getSupportFragmentManager(), 1);

        gameDialog.setListener(new ChallengeDialog.ChallengeListener() {
                @Override
                public void onClose() {
                    current = null;
                    gameDialog = null;
                }

                @Override
                public void onStart() {
                    current = null;
                    gameDialog = null;

                    ((MainActivity) ctx).openVocabularyGame();
                }
            });

        // This callback dismisses the dialog if it is still attached and then calls this method
        // again. dismissCurrent therefore replaces the challenge dialog with a fresh one and a
        // fresh callback.
        current = new DismissCallback() {
            @Override
            public void dismiss() {
                if (gameDialog != null && gameDialog.isAdded()) {
                    gameDialog.dismissDialog();
                }

                gameDialog = null;
                showGameDialog(ctx);

            }
        };
    }

    /**
     * Starts an asynchronous task and shows the reverse trial gift dialog only when the task's
     * result carries Boolean true. ctx must be a MainActivity, which is checked, and also an
     * AuthActivity, which is cast.
     */
    public void checkReverseTrialGift(Context ctx) {
        new StringBuilder().append("checkAndShowReverseTrialGift: 1: ").append(hasActivePromo());

        if (!(ctx instanceof MainActivity)) return;

        boolean signed = ((AuthActivity) ctx).isSignedIn();

        if (!signed) return;

        MainActivity mainActivity = (MainActivity) ctx;

        if (mainActivity.isDestroyed() || mainActivity.isFinishing()) return;

        if (hasActivePromo()) return;

        ConfigLoader configLoader = new ConfigLoader();
        ReverseTrialConfig reverseTrialConfig = configLoader.getReverseTrialConfig(ctx);

        new StringBuilder().append("checkAndShowReverseTrialGift: 2: ").append(reverseTrialConfig.enabled).append(", ").append(AppPreferences.isRevertTrialStartDayState(ctx)).append(", ").append(reverseTrialConfig.ignoreFreeTrial);

        // Every condition must hold. The config must enable the gift, and the start-day flag must
        // still be set. At least minDays whole days must have passed since first start. Unless the
        // config ignores free trials, the free-trial purchase must still be available.
        if (!reverseTrialConfig.enabled ||
                !AppPreferences.isRevertTrialStartDayState(ctx) ||
                (TimeUnit.MILLISECONDS.toDays(AppUtils.getTrueTimeMillis() - AppPreferences.getFirstStartAppTimestamp(ctx)) < reverseTrialConfig.minDays) ||
                (!reverseTrialConfig.ignoreFreeTrial && !AppPreferences.isPurchaseAvailable(ctx, "com.fel.one.subscription", "freetrial")))
            return;

        LessonState lessonState = BillingManager.getInstance(ctx).getLessonState(AppUtils.getLanguageId(ctx));

        // A lesson status of 1 for the active language stops the gift here.
        if (lessonState.getStatus() == 1) return;

        // Assigned before the task starts, so hasActivePromo already refuses other popups while it
        // is pending. The unsuccessful path and the empty-result path below both null it.
        reverseTrialGift = new TrialDialog();

        // The name passed depends on whether the current level is paid.
        n_2.q().p(AppUtils.isCurrentLevelPaid(ctx) ? "reverseTrialAwardDev" : "reverseTrialAward").a()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        new StringBuilder().append("onFailure: ").append(e.getMessage());
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<u_2>() {
            @Override
            public void onComplete(Task<u_2> task) {
                if (!task.isSuccessful()) {
                    new StringBuilder().append("getException: ").append(task.getException());

                    current = null;
                    reverseTrialGift = null;
                    return;
                }

                if (task.getResult() != null && task.getResult().a() != null) {
                    new StringBuilder().append("getResult: ").append(task.getResult().a().toString());

                    // Only Boolean true shows the gift. This path and the map path both clear the
                    // start-day flag, so later calls stop at the gate above.
                    if (task.getResult().a() instanceof Boolean && (Boolean) task.getResult().a()) {
                        AppPreferences.setRevertTrialStartDayState(ctx, false);

                        reverseTrialGift.showDialog(ctx);

                        current = reverseTrialGift.createShowTask();

                        // When the gift dialog closes, the premium features fragment is added,
                        // unless the state is already saved. The slot is freed only when that
                        // fragment reports back through its callback.
                        reverseTrialGift.setDismissListener(() -> {
                            PremiumFeaturesFragment fragment = new PremiumFeaturesFragment();
                            FragmentManager fm = ((MainActivity) ctx).getSupportFragmentManager();
                            if (fm.isStateSaved()) return;

                            FragmentTransaction tx = fm.beginTransaction();
                            tx.setCustomAnimations(AppUtils.isTablet(ctx) ? AnimRes2.anim_slide_from_right : AnimRes2.anim_slide_from_top,
                                    AppUtils.isTablet(ctx) ? AnimRes2.anim_slide_to_right : AnimRes2.anim_slide_to_top
                            ).add(ResourceIds2.fragment_container, fragment, "AdGift3DaysFragment").commitAllowingStateLoss();

                            fragment.setCallback(() -> {
                                current = null;
                                reverseTrialGift = null;
                            });
                        });

                    } else {
                        AppPreferences.setRevertTrialStartDayState(ctx, false);

                        // Any other result is read as a map, whose optional "error" entry holds a
                        // code and a message.
                        HashMap<String, Object> map = (HashMap<String, Object>) task.getResult().a();
                        if (map.containsKey("error")) {
                            HashMap<String, Object> error = (HashMap<String, Object>) map.get("error");
                            if (error.containsKey("code")) {
                                int code = (Integer) error.get("code");
                                new StringBuilder().append("code: ").append(code).append(", ").append(error.get("message"));
                            }
                        }
                    }

                } else {
                    current = null;
                    reverseTrialGift = null;
                }
            }
        });
    }

    /**
     * Loads a word deck asynchronously and offers the find-pairs game with it; a null list shows
     * nothing. hasActivePromo is checked once, before the load, and not again when the result
     * arrives.
     */
    public void showFindPairs(Context ctx) {
        if (hasActivePromo()) return;

        WordLoader loader = new WordLoader(ctx);

        loader.setResultListener(new WordLoader.ResultListener() {

            public void onResult(final ArrayList list) {
                if (list != null) {

                    findPairsOffer = new FindPairsOffer(ctx);
                    findPairsOffer.setItems(list);
                    // current holds the offer's callback until the player closes it or the game
                    // finishes.
                    current = findPairsOffer.createDismissTask();

                    findPairsOffer.setListener(new FindPairsOffer.Listener() {
                        @Override
                        public void onClose() {
                            current = null;
                            findPairsOffer = null;

                        }

                        @Override
                        public void onPlay() {
                            // onPlay leaves the offer field and current in place. They are cleared
                            // only when the game fragment reports it has finished, so the gates
                            // keep other popups away during the game.
                            final FragmentActivity activity = (FragmentActivity) ctx;

                            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                                return;
                            }

                            FindPairsFragment fragment = new FindPairsFragment();
                            Bundle args = new Bundle();

                            // The list is wrapped in a CardList to pass it through the Bundle.
                            args.putSerializable("list", new CardList(list));
                            fragment.setArguments(args);

                            FragmentTransaction tx = activity.getSupportFragmentManager().beginTransaction();

                            tx.setCustomAnimations(
                                    AppUtils.isTablet(ctx) ? AnimRes2.anim_slide_from_right : AnimRes2.anim_slide_from_top,
                                    AppUtils.isTablet(ctx) ? AnimRes2.anim_slide_to_right : AnimRes2.anim_slide_to_top
                            ).add(ResourceIds2.fragment_container, fragment, "FindPairsFragment").commit();

                            fragment.setCallback(new FindPairsFragment.DialogListener() {
                                @Override
                                public void onFinished() {
                                    current = null;
                                    findPairsOffer = null;
                                }
                            });
                        }
                    });
                }
            }
        });

        // Starts the load whose result arrives in onResult above.
        loader.buildDeck(ctx, false);
    }

    /**
     * Sign-in prompt for a subscriber who has neither access 2 nor access 3 and whose verified
     * flag stays true. It is skipped in test builds and unless both level-warning flags are set.
     */
    public void showRegistrationPrompt(Context ctx) {
        if (!canShowPromo(ctx)) return;

        if (AppUtils.isTestBuild()) return;

        int langId = AppUtils.getLanguageId(ctx);
        boolean subscribed = BillingManager.getInstance(ctx).isSubscribed(langId);

        if (!AppPreferences.isLevelWarningShow(ctx) || !AppPreferences.isLevelWarningSession(ctx))
            return;

        AccessChecker checker = new AccessChecker(ctx);
        boolean airPremium = checker.hasAccess(2);
        boolean langwarePremium = checker.hasAccess(3);
        boolean verified = true;

        // verified starts out true and is recomputed only when the auth instance returns a
        // non-null value.
        if (FirebaseAuth.getInstance().f() != null) {
            verified = !FirebaseAuth.getInstance().f().r0();
        }

        if (subscribed && !airPremium && !langwarePremium && verified) {
            // The session flag is reset before the dialog shows, so the prompt does not repeat
            // until that flag is set again.
            AppPreferences.resetLevelWarningSession(ctx);

            fullscreenAd = new ChoiceDialog3(ctx);
            fullscreenAd.showDialog(true);
            current = fullscreenAd.createDismissTask();

            fullscreenAd.setListener(() -> clearActive());
        }
    }

    /**
     * Returns true only when the dialog was actually shown, which showAfterGame uses to stop
     * there.
     */
    public boolean showPromoBanner(Context ctx, boolean reward) {
        if (!canShowPromo(ctx)) return false;

        if (AppPreferences.isRateAppState(ctx)) return false;

        // Reads element 1 of the stats array for the active language.
        int errors = new CourseStats().getLanguageStats(ctx, AppUtils.getLanguageId(ctx))[1];

        // With reward, the amount already recorded for this language is subtracted. For example,
        // 120 with 40 recorded leaves 80, and that value is then rounded to a bucket.
        int remaining = reward ?
                errors - AppPreferences.getRateAppEarningTotal(ctx, AppUtils.getLanguageId(ctx)) :
                errors;

        int roundedEarnings = AppUtils.roundToBucket(remaining);

        if (roundedEarnings <= 0) return false;

        // A bucket already marked in the preferences shows nothing, so each bucket value prompts
        // at most once.
        if (AppPreferences.isRateAppStateFor(ctx, roundedEarnings)) return false;

        promoBanner = new PostponeDialog(ctx, roundedEarnings);
        promoBanner.showContent(true);

        current = promoBanner.createReopener();

        promoBanner.setListener(new PostponeDialog.PostponeListener() {
            public void onAction() {
                current = null;
                promoBanner = null;
            }
        });

        return true;
    }

    /**
     * Shows the stats dialog when the stored placement level gives a level state of 2 for the
     * default category of kind 2 in the active language.
     */
    public void showLevelUpOffer(Context ctx) {
        if (!canShowPromo(ctx)) return;

        int restoreLevel = AppPreferences.getPlacementLevelReady(ctx);
        int langId = AppUtils.getLanguageId(ctx);
        AccessChecker accessChecker = new AccessChecker(ctx);
        LevelGroup category = AppUtils.getDefaultCategory(ctx, 2, langId);

        if (category == null) return;

        try {
            boolean subscribed = BillingManager.getInstance(ctx).isSubscribed(langId);
            int availableLevel = accessChecker.getLevelState(langId, 2, category.getId(), restoreLevel, subscribed);

            if (availableLevel == 2) {
                // Writing -1 clears the ready placement before the dialog shows, so one placement
                // leads to one dialog.
                AppPreferences.setPlacementLevelReady(ctx, -1);

                surveyPrompt = new StatsDialog(ctx);
                surveyPrompt.showDialog(true);

                current = surveyPrompt.createCallback();
                surveyPrompt.setOnDismissListener(new StatsDialog.StatsCallback() {
                    public void onDismiss() {
                        current = null;
                        surveyPrompt = null;
                    }
                });
            }

        } catch (Exception e) {
        }
    }

    // =========================================================================
    // Dashboard entry points (MainActivity): each routes to the dialogs above, whose own gates
    // (canShowPromo / hasActivePromo) keep it to one popup at a time.
    // =========================================================================

    /** Whether the dashboard started with a signed-in account. */
    public boolean signedIn;

    /**
     * Only stores the sign-in flag for later entry points.
     */
    public void init(Context ctx, boolean signedIn) {
        this.signedIn = signedIn;
    }

    /** A promo dialog or the shake offer is up. */
    public boolean isShowing() {
        return current != null || hasActivePromo();
    }

    /** Pending daily challenges: the challenge dialog, whose start opens the challenge game. */
    public void showChallengePopup(Context ctx) {
        showGameDialog(ctx);
    }

    /** The find-pairs game offer. */
    public void showGamePopup(Context ctx) {
        showFindPairs(ctx);
    }

    /**
     * Non-direct trial offer, so it opens no earlier than one whole day after the first-open time.
     */
    public void showSubscriptionPopup(Context ctx) {
        showTrialOffer(ctx, false);
    }

    /** Users without an account get the referral invite; subscribers not yet verified the sign-in prompt. */
    public void showSignInPopup(Context ctx, boolean signedIn) {
        // When the referral invite opens, it sets current, and the canShowPromo check inside
        // showRegistrationPrompt then returns at once. The registration prompt can appear only
        // when the invite did not.
        this.signedIn = signedIn;
        if (!signedIn) {
            showConfirmDialog(ctx);
        }
        showRegistrationPrompt(ctx);
    }

    /** The rate-the-app prompt after enough earnings. */
    public void showRatePopup(Context ctx) {
        showPromoBanner(ctx, false);
    }

    /** News about the user's referral (informed, or the error the server gave). */
    public void checkUpdates(Context ctx, boolean force) {
        showRatePrompt(ctx, force);
    }

    /** Hints bought elsewhere are reported once. */
    public void checkNotifications(Context ctx) {
        showHintsInfo(ctx);
    }

    /** A pending reverse-trial gift is asked for (DashboardEvent 43). */
    public void checkPending(Context ctx) {
        checkReverseTrialGift(ctx);
    }

    /** New content levels ahead of the user. */
    public void showStreakPopup(Context ctx) {
        showDailyGift(ctx);
    }

    /** The share-and-earn reminder (its "directly" flag). */
    public void showReminderPopup(Context ctx, boolean directly) {
        showReverseTrial(ctx, directly);
    }

    /** A placement result that unlocked a level. */
    public void showNewsPopup(Context ctx) {
        showLevelUpOffer(ctx);
    }

    /** After a finished lesson (DashboardEvent 44): the course unlock offer with its bonus. */
    public void showExtraLessonPopup(Context ctx) {
        showScoreRewards(ctx, true);
    }

    /** Back on the home tab: the offer of the day. */
    public void showReturnPopup(Context ctx) {
        showShakeOffer(ctx);
    }

    /** The referral reward offer on the home tab. */
    public void showDashboardPopup(Context ctx) {
        showDiscountOffer(ctx);
    }

    /**
     * After a game: the rate prompt counts the earnings since the last one, then the NPS survey
     * (NpsSurveyFragment.startIfDue); without an account the sign-in prompts follow. True when a
     * popup is up.
     */
    public boolean showAfterGame(Context ctx, boolean signedIn) {
        // When the gate fails, the method reports whether a popup is already in front. A null
        // context, or the priority preference with nothing up, gives false.
        if (!canShowPromo(ctx)) return current != null;
        // reward is true here, so the rate prompt counts only the earnings not yet recorded for
        // this language.
        if (showPromoBanner(ctx, true)) return true;
        // Counts the finished session; the NPS survey opens when it is due.
        if (db.NpsSurveyFragment.startIfDue(ctx)) return true;
        // Without an account, the registration prompt is tried last. Its own gates may still keep
        // it hidden.
        if (!signedIn) {
            showRegistrationPrompt(ctx);
        }
        // True when the registration prompt ended up in front.
        return current != null;
    }

    /** The dialog in front is closed and reopened for the new orientation. */
    public void onOrientationChanged() {
        // Whether the dialog comes back depends on the callback in current. The challenge dialog's
        // callback reopens it at once.
        dismissCurrent();
    }
}
