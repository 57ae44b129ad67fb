/*
 * Receives scheduled reminder broadcasts and the boot broadcast, decides whether a reminder of the
 * given type may be shown, builds its title and message, and posts it. onReceive first fills
 * periodInfo and notificationsAllowed from BillingManager, and showNotification and
 * getNotificationTexts then read both fields, so these two methods depend on onReceive having run
 * on the same instance. On boot it re-arms saved alarms through PreferenceHelper; for other
 * actions it reads type, course and id from the extras, logs receipt and hands off to
 * showNotification. showNotification applies the per-type rules from NotificationRules, gets the
 * texts from getNotificationTexts and posts a notification whose tap opens SplashActivity and
 * whose dismiss button broadcasts to ButtonsReceiver.
 */
package com.norvotix.utils.notifications;

import billing.ProductDetails;

import offer.OfferBase;
import app.offer.PreferenceHelper;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.norvotix.activities.SplashActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.Plan;

import app.challenge.ChallengeRepository;

import lessons.LessonState;

import com.norvotix.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import androidx.core.app.NotificationCompat;

import app.integrity.ConfigLoader;

import crash.CrashReporter;

import app.dashboard4.DurationManager;
import com.norvotix.utils.BillingManager;

import text.TextCleaner;

import rules.NotificationRules;

import androidx.core.content.ContextCompat;

public class AlarmReceiver extends BroadcastReceiver
{
    /**
     * Billing state for the current language, replaced at the start of every onReceive.
     * getNotificationTexts reads its period months for RATE_NOTIFICATION and showNotification logs
     * its status for EXPIRED, so it must be set before either runs.
     */
    public LessonState periodInfo;
    /**
     * Recomputed in every onReceive from premium status and periodInfo; it gates the TRIAL,
     * DISCOUNT, RATE_NOTIFICATION, COURSE and EXPIRED cases in showNotification.
     */
    public boolean notificationsAllowed = true;

    /**
     * Sorts the whole days since the stored last-run time into buckets 1 to 5, and is used only to
     * pick the COURSE message key. For example, 2 days gives 1, exactly 3 gives 2, 10 gives 3, 20
     * gives 4 and 31 gives 5.
     */
    public final int getDayBucket(Context context)
    {
        long installTime = AppPreferences.getLastRunAppTime(context);
        Calendar install = AppUtils.getCurrentCalendar();
        install.setTimeInMillis(installTime);
        // When AppUtils.isMoldovaIncluded is true the device clock is used, otherwise
        // AppUtils.getTrueTimeMillis; the same choice is repeated wherever this class needs the
        // current time.
        long now = AppUtils.isMoldovaIncluded(context) ? Calendar.getInstance().getTimeInMillis() : AppUtils.getTrueTimeMillis();
        // Dividing by the milliseconds in a day truncates, so 2.9 days counts as 2 and falls in
        // bucket 1; a negative difference also lands in bucket 1.
        int days = (int) ((now - install.getTimeInMillis()) / 86400000L);

        if (days < 3) return 1;
        if (days == 3) return 2;
        if (days <= 14) return 3;
        if (days <= 30) return 4;
        return 5;
    }

    /**
     * Build the {string[title, message]} pair for a notification from string resources
     * or from the downloaded notifications file.
     *
     * @param context Application Context.
     * @param type    Remind Type.
     * @param id      Remind Id.
     * @return {string[title, message]}, or null when no offer can be shown.
     */
    public String[] getNotificationTexts(Context context, String type, int id)
    {
        // Both slots start null, so a case that fills nothing returns a pair of nulls, which
        // showNotification treats as nothing to show.
        String[] list = new String[2];

        switch (type)
        {
            case "RATE_NOTIFICATION":
            {
                // Text is built only when the period is not 12 months and the subscription product
                // details are loaded; otherwise both slots stay null.
                if (periodInfo.getPeriodMonths() != 12)
                {
                    ProductDetails monthSubscriptionDetails = BillingManager.getInstance(context).getProduct("com.fel.all.subscription");
                    if (monthSubscriptionDetails != null)
                    {
                        list[0] = cleanText(context.getString(R.string.notification_title_rate));
                        list[1] = cleanText(context.getString(R.string.notification_text_rate));

                        // The percentage compares that plan's monthly and yearly prices and
                        // replaces the placeholder in the message only.
                        int percent = AppUtils.calculateSubsDiscount(context, monthSubscriptionDetails.getPlan().getMonthlyPrice(), monthSubscriptionDetails.getPlan().getYearlyPrice());
                        list[1] = AppUtils.formatPlaceholder(list[1], percent + "%");
                    }
                }
                break;
            }
            case "3_DAYS_EXPIRED":
            {
                list[0] = cleanText(context.getString(R.string.free_trial_ending_title));
                list[1] = cleanText(context.getString(R.string.free_trial_ending_text));
                break;
            }
            case "CHALLENGE":
            {
                list[0] = cleanText(context.getString(R.string.challenge_notification_title));
                list[1] = cleanText(context.getString(R.string.challenge_notification_text));
                break;
            }
            case "TRIAL_END_NOTIFICATION":
            {
                list[0] = cleanText(context.getString(R.string.trial_end));
                list[1] = cleanText(context.getString(R.string.trial_end_message));
                break;
            }
            // Every other type reads its text from a JSON file named after the app language id,
            // stored under the notifications folder of the app's files directory.
            default:
            {
                int appLanguageId = AppUtils.getAppLanguageId(context);
                String fileName = context.getFilesDir().getAbsolutePath() + "/notifications/" + appLanguageId;

                JSONObject jsonObject = readJsonFile(new File(fileName));

                if (jsonObject != null)
                {
                    try
                    {
                        // Keys follow TYPE_ID_TITLE and TYPE_ID_MESSAGE; for example, type SHARE
                        // with id 2 reads SHARE_2_TITLE and SHARE_2_MESSAGE.
                        String idTitle = type + "_" + id + "_TITLE";
                        String idMessage = type + "_" + id + "_MESSAGE";

                        // COURSE titles also carry the language id, while the message depends only
                        // on the day bucket; for example, language 5, id 1, day 10 reads
                        // COURSE_5_1_TITLE and COURSE_MESSAGE_3.
                        if (type.equalsIgnoreCase("COURSE"))
                        {
                            idTitle = type + "_" + appLanguageId + "_" + id + "_TITLE";
                            idMessage = type + "_MESSAGE_" + getDayBucket(context);
                        }

                        // optString returns an empty string instead of throwing when a key is
                        // missing, so missing texts reach the emptiness check in showNotification
                        // rather than the catch below.
                        list[0] = cleanText(jsonObject.optString(idTitle));
                        list[1] = cleanText(jsonObject.optString(idMessage));
                    }
                    catch (Exception ex)
                    {
                        // Failures are only logged, and only when they carry a message; the slots
                        // keep whatever was set before the exception.
                        if (ex.getMessage() != null)
                        {
                            CrashReporter.getInstance().log("iorehveudsfdsiv", ex.getMessage());
                        }
                    }
                }
                else CrashReporter.getInstance().log("iorehveudsfdsiv", "jsonObject == null");

                // Placeholders are filled only when both texts were found, so a half-present pair
                // passes through untouched.
                if (list[0] != null && list[1] != null)
                {
                    // Used only by the DISCOUNT branch to read the offer that showNotification
                    // stored through setActiveOffer.
                    OfferBase offerBase = new PreferenceHelper();

                    switch (type)
                    {
                        case "SUBSCRIPTION":
                        {
                            int value = AppUtils.getStoredInt(context);
                            // The value shown is the stored int minus the flower count; for
                            // example, 50 stored and 20 flowers gives 30 in both title and
                            // message.
                            int remaining = value - AppPreferences.getFlowers(context);
                            list[0] = AppUtils.formatPlaceholder(list[0], String.valueOf(remaining));
                            list[1] = AppUtils.formatPlaceholder(list[1], String.valueOf(remaining));
                            break;
                        }
                        case "COURSE":
                        {
                            String languageTitle = AppUtils.getLanguageTitle(context, AppUtils.getLanguageId(context));
                            list[0] = AppUtils.formatPlaceholder(list[0], languageTitle);
                            list[1] = AppUtils.formatPlaceholder(list[1], languageTitle);
                            break;
                        }
                        case "EXPIRED":
                        case "DISCOUNT":
                        {
                            // EXPIRED always uses a fixed offer id, while DISCOUNT uses the active
                            // offer chosen earlier in showNotification.
                            String offerId = (type.equalsIgnoreCase("EXPIRED") ? "m12d30" : offerBase.getActiveOffer(context));

                            ProductDetails monthSubscriptionDetails = BillingManager.getInstance(context).getProduct("com.fel.one.subscription");

                            // Without product details the method returns null, which suppresses
                            // the notification entirely.
                            if (monthSubscriptionDetails != null)
                            {
                                // The two lifetime offers get a fixed 30 or 50 percent with no
                                // price lookup.
                                if (offerId.equalsIgnoreCase("com.fel.premium.lifetime.30off") || offerId.equalsIgnoreCase("com.fel.premium.lifetime.50off"))
                                {
                                    String discount = offerId.equalsIgnoreCase("com.fel.premium.lifetime.30off") ? "30" : "50";
                                    list[0] = AppUtils.formatPlaceholder(list[0], discount + "%");
                                    list[1] = AppUtils.formatPlaceholder(list[1], discount + "%");
                                }
                                else
                                {
                                    Plan.BillingProduct oldPriceData = monthSubscriptionDetails.getPlan().getHalfYearPrice();
                                    Plan.BillingProduct defaultPriceData = monthSubscriptionDetails.getPlan().getMonthlyPrice();
                                    Plan.BillingProduct priceData = BillingManager.getInstance(context).getPrice(offerId, false);

                                    // Returning null here means the user cannot take the offer, so
                                    // no notification is posted.
                                    if (!AppPreferences.isOfferEligible(context, priceData))
                                        return null;

                                    // The discount is measured against the half-year price only
                                    // for a p6m offer; any other period is compared with the
                                    // monthly price.
                                    if (!priceData.getPeriod().equalsIgnoreCase("p6m"))
                                        oldPriceData = defaultPriceData;

                                    int percent = AppUtils.calculateSubsDiscount(context, oldPriceData, priceData);
                                    list[0] = AppUtils.formatPlaceholder(list[0], percent + "%");
                                    list[1] = AppUtils.formatPlaceholder(list[1], percent + "%");
                                }
                            }
                            else return null;
                            break;
                        }
                        case "SHARE":
                        {
                            // The share code from ConfigLoader replaces the placeholder in both
                            // title and message.
                            String promoCode = new ConfigLoader().getShareCode(context);
                            list[0] = AppUtils.formatPlaceholder(list[0], promoCode);
                            list[1] = AppUtils.formatPlaceholder(list[1], promoCode);
                            break;
                        }
                        case "COMPLETEDAILY":
                        {
                            // The goal comes from the current language's "go" setting, converted
                            // from minutes to milliseconds; the long cast keeps the product in
                            // long arithmetic.
                            int minutes = new ConfigLoader().getGoalMinutes(context, AppPreferences.getSettingValue(context, AppUtils.getLanguageId(context), "go"));
                            long goal = minutes * (long) 60000;
                            long time = (AppUtils.isMoldovaIncluded(context) ? Calendar.getInstance().getTimeInMillis() : AppUtils.getTrueTimeMillis());

                            // The window starts and ends at now; index 1 of the first entry is
                            // read as the milliseconds spent toward the goal.
                            ArrayList<long[]> duration = new DurationManager().getWeekDurations(context, time, time);

                            if (!duration.isEmpty())
                            {
                                // Minutes left to the goal, truncated; for example, a 15-minute
                                // goal (900000 ms) with 420000 ms spent gives 8. Under one minute
                                // left truncates to 0, which is then shown as 1.
                                int minutePassed = (int) ((goal - (duration.get(0))[1]) / 1000 / 60);
                                if (minutePassed == 0) minutePassed = 1;
                                list[0] = AppUtils.formatPlaceholder(list[0], String.valueOf(minutePassed));
                                list[1] = AppUtils.formatPlaceholder(list[1], String.valueOf(minutePassed));
                            }
                            break;
                        }
                        case "REMINDERSTREAK":
                        {
                            DurationManager durationManager = new DurationManager();
                            int languageId = AppUtils.getLanguageId(context);

                            // Only the message is filled, with the streak value at index 1 plus
                            // one; for example, a streak of 4 shows 5.
                            list[1] = AppUtils.formatPlaceholder(list[1], String.valueOf(durationManager.getStreak(context, languageId)[1] + 1));
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            }
        }

        // The &amp; entity is turned back into an ampersand after every case, but only when both
        // texts are present.
        if (list != null && list[0] != null && list[1] != null)
        {
            list[0] = list[0].replace("&amp;", "&");
            list[1] = list[1].replace("&amp;", "&");
        }

        return list;
    }

    /**
     * Pick the remind id: random for COMPLETEDAILY and REMINDERSTREAK, otherwise the one in the extras.
     *
     * @param context Application Context.
     * @param type    Remind Type.
     * @param bundle  Intent extras.
     * @return Int id.
     */
    public final int getNotificationId(Context context, String type, Bundle bundle)
    {
        // COMPLETEDAILY picks 1 to 4 at random. REMINDERSTREAK picks 1 to 6 while the streak is
        // below 3 and 8 to 11 after that. Every other type uses the "id" extra, which
        // Bundle.getInt reports as 0 when absent.
        if (type.equalsIgnoreCase("COMPLETEDAILY")) return (new Random()).nextInt(4) + 1;
        else if (type.equalsIgnoreCase("REMINDERSTREAK"))
        {
            DurationManager durationManager = new DurationManager();
            int languageId = AppUtils.getLanguageId(context);
            if (durationManager.getStreak(context, languageId)[1] < 3) return (new Random()).nextInt(6) + 1;

            return (new Random()).nextInt(4) + 8;
        }
        else return bundle.getInt("id");
    }

    /**
     * Every title and message goes through TextCleaner before placeholders are filled.
     */
    public final String cleanText(String text)
    {
        return TextCleaner.clean(text);
    }

    /**
     * Scans the running processes for one whose name equals the package name and whose importance
     * is foreground. Any exception or IllegalAccessError yields false, and onReceive uses the
     * result only to log an extra event.
     */
    public boolean isAppInForeground(Context context)
    {
        try
        {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            if (activityManager != null)
            {
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

                // A null process list counts as not being in the foreground.
                if (appProcesses == null)
                    return false;

                String packageName = context.getPackageName();

                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
                {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName))
                        return true;
                }
            }
        }
        catch (Exception | IllegalAccessError ignored)
        {

        }

        return false;
    }

    /**
     * Returns the parsed JSON, or null when the file is missing or reading or parsing fails;
     * failures are printed and logged.
     */
    public JSONObject readJsonFile(File file)
    {
        if (file.exists())
        {
            try
            {
                InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
                // The buffer is sized from available() and filled by a single read call.
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                inputStream.close();
                // The bytes are decoded as UTF-8 before parsing.
                return new JSONObject(new String(buffer, StandardCharsets.UTF_8));
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                CrashReporter.getInstance().log("roneoirinrer", ex.getMessage());
            }
        }
        return null;
    }

    /**
     * A languageId of 0 matches any language; otherwise nothing happens unless it equals the
     * current language id.
     */
    public final void showNotification(Context context, String type, int languageId, int id, String action)
    {
        if (languageId == 0 || AppUtils.getLanguageId(context) == languageId)
        {
            // Used only by the COMPLETEDAILY case below.
            long time = (AppUtils.isMoldovaIncluded(context) ? Calendar.getInstance().getTimeInMillis() : AppUtils.getTrueTimeMillis());

            PreferenceHelper ph = new PreferenceHelper();
            // When the period is not accepted, the final else branch reschedules the alarm instead
            // of showing anything.
            if (ph.isPeriodAccepted(context, type))
            {
                boolean showNotification = false;
                int actionId = -1;

                // The same id is passed in both intents' extras, so ButtonsReceiver can cancel
                // exactly this notification; posting again with the same id replaces the earlier
                // one.
                int notificationId = ph.buildNotificationId(type, id);
                String periodIsAccepted = "periodIsAccepted! " + ph.isNotificationEnabled(context, type) + " " + notificationId;

                NotificationRules mainConfig = new ConfigLoader().getNotificationRules(context);

                // Each case only decides showNotification and may schedule a follow-up; types not
                // listed are shown unconditionally.
                switch (type)
                {
                    case "SHARE":
                    {
                        showNotification = mainConfig.shareEnabled;
                        break;
                    }
                    case "REVIEW":
                    {
                        if (mainConfig.reviewEnabled)
                        {
                            // Stats set 2 is tested before set 3: id 1 needs the first value to be
                            // nonzero, id 2 needs the second to be at least 10. The matching set
                            // picks actionId 11 or 12, which reaches SplashActivity as the
                            // "action" extra.
                            int[] toTest1 = ph.getProgressStats(context, 2);
                            int[] toTest2 = ph.getProgressStats(context, 3);

                            if ((id == 1 && toTest1[0] != 0) || (id == 2 && toTest1[1] >= 10))
                            {
                                showNotification = true;
                                actionId = 11;
                                ph.scheduleFollowUp(context, type, languageId, id, action);
                            }
                            else if ((id == 1 && toTest2[0] != 0) || (id == 2 && toTest2[1] >= 10))
                            {
                                showNotification = true;
                                actionId = 12;
                                ph.scheduleFollowUp(context, type, languageId, id, action);
                            }
                        }
                        break;
                    }
                    case "TRIAL":
                    {
                        // Requires offers to be allowed and the user to be eligible for the trial
                        // price; a follow-up is scheduled only when the notification is shown.
                        if (notificationsAllowed && AppPreferences.isOfferEligible(context, BillingManager.getInstance(context).getProduct("com.fel.all.subscription").getPlan().getTrialPrice()))
                            showNotification = true;

                        if (showNotification) ph.scheduleFollowUp(context, type, languageId, id, action);
                        break;
                    }
                    case "DISCOUNT":
                    {
                        if (mainConfig.discountEnabled)
                        {
                            // When offers are not allowed, the rotation index is reset to 0
                            // instead of advancing.
                            if (notificationsAllowed)
                            {
                                // Ids 22 and 23 skip the rotation, check eligibility against the
                                // yearly price and store a fixed offer id.
                                if (id == 22 || id == 23)
                                {
                                    if (AppPreferences.isOfferEligible(context, BillingManager.getInstance(context).getProduct("com.fel.one.subscription").getPlan().getYearlyPrice()))
                                    {
                                        showNotification = true;
                                        ph.setActiveOffer(context, "m12d50");
                                    }
                                }
                                else
                                {
                                    // The saved index says where the scan through the configured
                                    // discount offers starts.
                                    int index = ph.getOfferIndex(context);

                                    if (mainConfig.discountOffers == null)
                                    {
                                        // The offer list is loaded lazily the first time it is
                                        // needed on this rules object.
                                        mainConfig.discountOffers = mainConfig.loadDiscountOffers();
                                    }

                                    // A saved index past the end restarts at 0. The scan runs only
                                    // forward to the end of the list and does not wrap back to
                                    // earlier entries.
                                    int start = index < mainConfig.discountOffers.length ? index : 0;

                                    String activeOffer = null;

                                    // First offer from the saved position that the user can still buy
                                    for (int i = start; i < mainConfig.discountOffers.length; i++)
                                    {
                                        String offerId = mainConfig.discountOffers[i];
                                        if (offerId != null)
                                        {
                                            // Listed package ids are checked against special-offer
                                            // eligibility, and all other ids against eligibility
                                            // for that offer's price.
                                            if (AppUtils.isPackageListed(offerId))
                                            {
                                                if (AppPreferences.isSubscriptionEligible(context, BillingManager.getInstance(context).getSpecialOffer()))
                                                {
                                                    activeOffer = mainConfig.discountOffers[i];
                                                    break;
                                                }
                                            }
                                            else if (AppPreferences.isOfferEligible(context, BillingManager.getInstance(context).getPrice(mainConfig.discountOffers[i], true)))
                                            {
                                                activeOffer = mainConfig.discountOffers[i];
                                                break;
                                            }
                                        }
                                    }

                                    // The chosen offer is stored so the DISCOUNT case in
                                    // getNotificationTexts can compute its percentage.
                                    if (activeOffer != null)
                                    {
                                        showNotification = true;
                                        ph.setActiveOffer(context, activeOffer);
                                    }

                                    // The index advances from the saved position, not from the
                                    // offer found, and wraps to 0; for example, with 3 offers,
                                    // index 2 becomes 0.
                                    int nextIndex = index + 1;
                                    if (nextIndex >= mainConfig.discountOffers.length) nextIndex = 0;
                                    ph.setOfferIndex(context, nextIndex);
                                }
                            }
                            else ph.setOfferIndex(context, 0);
                        }
                        break;
                    }
                    case "RATE_NOTIFICATION":
                    {
                        if (notificationsAllowed && AppPreferences.isOfferEligible(context, BillingManager.getInstance(context).getProduct("com.fel.all.subscription").getPlan().getYearlyPrice()))
                            showNotification = true;
                        break;
                    }
                    case "COURSE":
                    {
                        if (mainConfig.courseEnabled && notificationsAllowed) showNotification = true;
                        break;
                    }
                    case "SUBSCRIPTION":
                    {
                        if (mainConfig.subscriptionEnabled)
                        {
                            // PreferenceHelper decides whether this reminder id is due, and a
                            // follow-up is scheduled only when it is.
                            showNotification = ph.isSubscriptionReminderDue(context, id);
                            if (showNotification)
                            {
                                ph.scheduleFollowUp(context, type, languageId, id, action);
                            }
                        }
                        break;
                    }
                    case "CHALLENGE":
                    {
                        // Shown only when the challenge alphabet is available and the stored
                        // challenge time is 0.
                        showNotification = (AppUtils.hasChallengeAlphabet(context) && (new ChallengeRepository())
                                .getChallengeTime(context) == 0);
                        break;
                    }
                    case "DAILYREMINDER":
                    {
                        if (mainConfig.dailyReminderEnabled) showNotification = ph.isDailyReminderDue(context);
                        break;
                    }
                    case "3_DAYS_EXPIRED":
                    {
                        // Records today's day index as a side effect and always shows the
                        // notification.
                        AppPreferences.setRevertTrialStartDay(context, AppUtils.getTodayDayIndex());
                        showNotification = true;
                        break;
                    }
                    case "EXPIRED":
                    {
                        showNotification = notificationsAllowed;
                        CrashReporter.getInstance().log("iorehveudsfdsiv", "TYPE_EXPIRED: " + periodInfo.getStatus() + " " + periodInfo.getDetails());

                        if (showNotification) ph.scheduleFollowUp(context, type, languageId, id, action);
                        break;
                    }
                    case "REMINDERSTREAK":
                    {
                        DurationManager durationManager = new DurationManager();
                        int languageId1 = AppUtils.getLanguageId(context);

                        // Needs the streak reminder flag, a streak above 0 and the current
                        // language's "rs" setting set to 1.
                        if (mainConfig.streakReminderEnabled && durationManager.getStreak(context, languageId1)[1] > 0
                                && AppPreferences.getSettingValue(context, AppUtils.getLanguageId(context), "rs") == 1)
                            showNotification = true;
                        break;
                    }
                    case "COMPLETEDAILY":
                    {
                        // Shown when there is no duration entry or when the minutes spent are
                        // below the goal; for example, a 15-minute goal with 14 minutes spent
                        // shows it.
                        if (mainConfig.completeDailyEnabled && AppPreferences.getSettingValue(context, AppUtils.getLanguageId(context), "rs") == 1)
                        {
                            int minutes = new ConfigLoader().getGoalMinutes(context, AppPreferences.getSettingValue(context, AppUtils.getLanguageId(context), "go"));

                            ArrayList<long[]> duration = new DurationManager().getWeekDurations(context, time, time);
                            if (duration.isEmpty()) showNotification = true;
                            else
                            {
                                int minutePassed = (int) (((duration.get(0))[1]) / 1000 / 60);
                                if (minutePassed < minutes) showNotification = true;
                            }
                        }
                        break;
                    }
                    default:
                    {
                        showNotification = true;
                        break;
                    }
                }

                // The per-type enabled flag from PreferenceHelper is the last gate before the
                // texts are built.
                if (showNotification && ph.isNotificationEnabled(context, type))
                {
                    String[] notificationText = getNotificationTexts(context, type, id);

                    // A null pair, which comes from an offer the user cannot take, or any missing
                    // or empty text, means nothing is posted.
                    if (notificationText != null && notificationText[0] != null && notificationText[1] != null && !notificationText[0].isEmpty() && !notificationText[1].isEmpty())
                    {
                        CrashReporter.getInstance().log("iorehveudsfdsiv", notificationText[0] + " | " + notificationText[1]);

                        Intent notificationIntent = new Intent(context, SplashActivity.class);
                        notificationIntent.setAction(action);
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // SplashActivity receives these extras, and isNotificationAction marks the
                        // launch as coming from a notification.
                        notificationIntent.putExtra("notificationID", notificationId);
                        notificationIntent.putExtra("type", type);
                        notificationIntent.putExtra("id", id);
                        notificationIntent.putExtra("action", actionId);
                        notificationIntent.putExtra("isNotificationAction", true);

                        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending
                        // intent with the same code; FLAG_IMMUTABLE keeps the extras from being
                        // changed by other apps.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        // The dismiss button broadcasts to ButtonsReceiver with type, id and
                        // notification id, so it can reschedule and cancel.
                        Intent closeIntent = new Intent(context, ButtonsReceiver.class);
                        closeIntent.setAction("close_notification");
                        closeIntent.putExtra("type", type);
                        closeIntent.putExtra("id", id);
                        closeIntent.putExtra("notificationID", notificationId);
                        PendingIntent pendingIntentClose = PendingIntent.getBroadcast(context, 0, closeIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                        NotificationManager notificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

                        if (notificationManager != null)
                        {
                            // On API 33 and up, a type whose channel does not exist falls back to
                            // an "Alerts" channel created with default importance; below that the
                            // original channel id is kept.
                            String channelId = ph.getChannelId(type);

                            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
                            if (channel == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                            {
                                channelId = "Alerts";
                                channel = new NotificationChannel(channelId, context.getString(R.string.notificationChannelTitle), NotificationManager.IMPORTANCE_DEFAULT);
                                channel.setDescription(context.getString(R.string.notificationChannelDescription));
                                notificationManager.createNotificationChannel(channel);
                            }

                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
                            mBuilder.setAutoCancel(true);
                            mBuilder.setGroup(ph.getGroup(type));
                            mBuilder.setContentTitle(notificationText[0]);
                            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText[1]));
                            mBuilder.setSmallIcon(R.drawable.ic_notification_icon);
                            mBuilder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
                            mBuilder.setColorized(true);
                            mBuilder.setSound(alarmSound);
                            mBuilder.setContentIntent(pendingIntent);

                            // Types in the first group get a dismiss button, DISCOUNT and
                            // RATE_NOTIFICATION get a button that opens the app, and SHARE gets
                            // both.
                            switch (type)
                            {
                                case "COMPLETEDAILY":
                                case "SUBSCRIPTION":
                                case "DAILYREMINDER":
                                case "REVIEW":
                                {
                                    mBuilder.setContentIntent(pendingIntent);
                                    mBuilder.addAction(0, context.getResources().getString(R.string.no_thanks), pendingIntentClose);
                                    break;
                                }
                                case "DISCOUNT":
                                case "RATE_NOTIFICATION":
                                {
                                    mBuilder.setContentIntent(pendingIntent);
                                    mBuilder.addAction(0, context.getResources().getString(R.string.feedback_yes), pendingIntent);
                                    break;
                                }
                                case "SHARE":
                                {
                                    mBuilder.setContentIntent(pendingIntent);
                                    mBuilder.addAction(0, context.getResources().getString(R.string.not_now), pendingIntentClose);
                                    mBuilder.addAction(0, context.getResources().getString(R.string.share_app), pendingIntent);
                                    break;
                                }
                                default:
                                    mBuilder.setContentIntent(pendingIntent);
                                    break;
                            }

                            CrashReporter.getInstance().log("iorehveudsfdsiv", "showNotification: " + type + " " + id);
                            // A SecurityException from notify is swallowed, so the notification is
                            // simply not posted.
                            try
                            {
                                notificationManager.notify(notificationId, mBuilder.build());
                            }
                            catch (SecurityException ignored)
                            {

                            }
                        }
                    }
                }
            }
            else
            {
                // Rescheduling uses period status mode 2, while a dismissal in ButtonsReceiver
                // uses mode 3.
                ph.scheduleAlarm(context, type, languageId, id, action, ph.getPeriodStatus(context, type, languageId, id, 2));
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The state is refetched on every broadcast because the receiver instance keeps nothing
        // between broadcasts.
        periodInfo = BillingManager.getInstance(context).getState(AppUtils.getLanguageId(context));
        // Offers are allowed for status -1 and 2, and for 1 and 5 once the period has run out
        notificationsAllowed = !BillingManager.getInstance(context).isPremium() && (periodInfo.getStatus() == -1 || periodInfo.getStatus() == 2 || ((periodInfo.getStatus() == 1 || periodInfo.getStatus() == 5) && periodInfo.getExpiryTime() < AppUtils.getTrueTimeMillis()));

        // Broadcasts without an action are ignored.
        if (intent.getAction() != null)
        {
            long time = (AppUtils.isMoldovaIncluded(context) ? Calendar.getInstance().getTimeInMillis() : AppUtils.getTrueTimeMillis());

            PreferenceHelper ph = new PreferenceHelper();

            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
            {
                CrashReporter.getInstance().log("iorehveudsfdsiv", "ACTION_BOOT_COMPLETED");

                // After a reboot, saved alarms and reminders are rescheduled through
                // PreferenceHelper.
                ph.rescheduleAlarms(context);
                ph.rescheduleReminders(context);

                // re-arm the expired alarm if it is still ahead
                long newAlarmTime1 = ph.getAlarmTime(context, "EXPIRED", 0, 1);
                // The EXPIRED alarm is re-armed only when its stored time is still ahead; a past
                // time is dropped.
                if (time < newAlarmTime1)
                    ph.scheduleExpiredAlarm(context, newAlarmTime1);
            }
            else
            {
                Bundle extras = intent.getExtras();

                if (extras != null)
                {
                    String type = extras.getString("type");

                    if (type != null)
                    {
                        // The "course" extra is the target language id; when missing it reads as
                        // 0, which showNotification accepts for any language.
                        int languageId = extras.getInt("course");
                        // For COMPLETEDAILY and REMINDERSTREAK the id is random, so the logged and
                        // shown id can differ between deliveries.
                        int id = getNotificationId(context, type, extras);

                        String action = intent.getAction();
                        String periodIsAccepted = "alarm received " + new PreferenceHelper().describe(type, id);
                        CrashReporter.getInstance().log("iorehveudsfdsiv", periodIsAccepted);

                        // Receipt is always logged, and a second event is logged when the app is
                        // in the foreground.
                        ph.logEvent(context, "appnotification_receive", type + "_" + id, type.toLowerCase());
                        if (isAppInForeground(context))
                            ph.logEvent(context, "appnotification_foreground", type + "_" + id, type.toLowerCase());

                        showNotification(context, type, languageId, id, action);
                    }
                }
            }
        }
    }
}
