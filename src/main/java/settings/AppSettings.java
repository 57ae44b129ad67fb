/*
 * Holds every per-course and global setting as a public field with the defaults shown, or with the
 * values the full constructor is given. Most getters are aliases grouped under their key comment
 * and return the same field. The save and set methods update the field first and then persist it.
 * Some use AppPreferences.setGlobalSetting; the others use setCourseSetting for the course
 * AppUtils.getLanguageId reports at call time.
 */
package settings;

import android.content.Context;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;

import app.integrity.ConfigLoader;

/**
 * The user's settings for one course, as AppPreferences.getCourseSettings reads them from the
 * "setting_&lt;user db&gt;_..." preferences. Keys: so sound on, sr speech rate (plus the words (2) and
 * phrases (3) scene rates), go daily goal, ch age group (children), la articles, js just speak,
 * sm show meaning (extra labels), tr transliteration, kb keyboard hints, dp daily plan / ad
 * personalization, sf adult filter, rs reminder on, t reminder time, dm night mode, cg check
 * grammar. The setters store the new value both here and in the preferences, under the current
 * course (AppUtils.getLanguageId) for the per-course keys.
 */
public class AppSettings {

    public int soundOn = 1;
    public float speechRate = 0.6f;
    public float wordsSpeechRate = 1.0f;
    public float phrasesSpeechRate = 1.0f;
    public int goal = 1;
    public int children;
    public int version = 1;
    public int articles = 1;
    public int justSpeak;
    public int showMeaning;
    public int transliteration = 1;
    public int keyboard;
    public int dailyPlan;
    public int adultFilter;
    public int reminderState = 1;
    /**
     * Null until set, so getReminderTime can return null.
     */
    public int[] reminderTime;
    public int nightMode = -1;
    public int checkGrammar;
    // Not among the stored keys: list filters of the progress screens, off until set.
    public int hideLearned;
    public int restricted;
    public int gamesSetting;
    public int premiumState;

    /** Defaults, as read when nothing is stored. */
    public AppSettings() {
    }

    /**
     * Takes the stored values in key order; the list filters and premiumState are left at their
     * defaults.
     */
    public AppSettings(int soundOn, float speechRate, float wordsSpeechRate, float phrasesSpeechRate, int goal,
                       int children, int version, int articles, int justSpeak, int showMeaning, int transliteration,
                       int keyboard, int dailyPlan, int adultFilter, int reminderState, int[] reminderTime,
                       int nightMode, int checkGrammar) {
        this.soundOn = soundOn;
        this.speechRate = speechRate;
        this.wordsSpeechRate = wordsSpeechRate;
        this.phrasesSpeechRate = phrasesSpeechRate;
        this.goal = goal;
        this.children = children;
        this.version = version;
        this.articles = articles;
        this.justSpeak = justSpeak;
        this.showMeaning = showMeaning;
        this.transliteration = transliteration;
        this.keyboard = keyboard;
        this.dailyPlan = dailyPlan;
        this.adultFilter = adultFilter;
        this.reminderState = reminderState;
        this.reminderTime = reminderTime;
        this.nightMode = nightMode;
        this.checkGrammar = checkGrammar;
    }

    // so

    public int getSoundState() {
        return soundOn;
    }

    public int getAudioMode() {
        return soundOn;
    }

    // sr

    public float getInitialSpeechRate() {
        return speechRate;
    }

    public float getSoundRobot() {
        return speechRate;
    }

    public float getWordsSpeechRate() {
        return wordsSpeechRate;
    }

    public float getDefaultSpeechRate() {
        return phrasesSpeechRate;
    }

    public void saveSpeechRate(Context context, float rate) {
        speechRate = rate;
        // Stored globally, not under the course, so every course shares this speech rate.
        AppPreferences.setGlobalSetting(context, "sr", rate);
    }

    // go

    public int getSelectedGoal() {
        return goal;
    }

    public int getDailyGoal() {
        return goal;
    }

    public void setSelectedGoal(Context context, int goal) {
        // Delegates to saveGamesOrder, which stores the goal under go for the current course.
        saveGamesOrder(context, goal);
    }

    public void saveGamesOrder(Context context, int goal) {
        this.goal = goal;
        AppPreferences.setCourseSetting(context, AppUtils.getLanguageId(context), "go", goal);
    }

    /** Daily minutes of the selected goal, from the remote config. */
    public int getGoalMinutes(Context context) {
        // A new ConfigLoader is made on each call; getDailyGoalMinutes and getDailyGoalTarget
        // return this same value.
        return new ConfigLoader().getGoalMinutes(context, goal);
    }

    public int getDailyGoalMinutes(Context context) {
        return getGoalMinutes(context);
    }

    public int getDailyGoalTarget(Context context) {
        return getGoalMinutes(context);
    }

    /** The daily amount the remote config sets for the given goal id (1 to 4). */
    public int getGoalCount(Context context, int goalId) {
        // Looks up the given goal id rather than the stored goal; with goalId equal to goal it
        // gives the same result as getGoalMinutes.
        return new ConfigLoader().getGoalMinutes(context, goalId);
    }

    // ch

    public int getChildrenNormal() {
        return children;
    }

    public int getValue() {
        return children;
    }

    public void setAgeGroupFlag(Context context, int flag) {
        children = flag;
        // Stored globally like sr, so the age group applies to every course.
        AppPreferences.setGlobalSetting(context, "ch", flag);
    }

    public int getVersion() {
        return version;
    }

    // la

    public int getLanguage() {
        // getLanguage, getArticleState and getLayoutDirection all return the la value.
        return articles;
    }

    public int getArticleState() {
        return articles;
    }

    public int getLayoutDirection() {
        return articles;
    }

    // js

    public int getJustSpeak() {
        return justSpeak;
    }

    public int getLearnJustSpeakState() {
        return justSpeak;
    }

    public int getSyncState() {
        return justSpeak;
    }

    public void setSyncState(Context context, int state) {
        justSpeak = state;
        // Stored per course under js; getJustSpeak and getLearnJustSpeakState read the same field.
        AppPreferences.setCourseSetting(context, AppUtils.getLanguageId(context), "js", state);
    }

    // sm

    public int getShowMeaning() {
        return showMeaning;
    }

    public int getExtraLabelsMode(Context context) {
        // The context is not used; the value is the sm field.
        return showMeaning;
    }

    // tr

    public int getTranslation(Context context) {
        // Both context-taking forms ignore the context, and all four tr getters return
        // transliteration.
        return transliteration;
    }

    public int getTransliterationMode(Context context) {
        return transliteration;
    }

    public int getDisplayMode() {
        return transliteration;
    }

    public int getMode() {
        return transliteration;
    }

    // kb

    public int getKeyboard() {
        return keyboard;
    }

    /**
     * getProgress and the other kb getters all return the keyboard value.
     */
    public int getProgress() {
        return keyboard;
    }

    public int getKeyboardMode() {
        return keyboard;
    }

    public int getLayoutMode() {
        return keyboard;
    }

    // dp

    public int getDailyPlan() {
        return dailyPlan;
    }

    /**
     * Returns the dp value, the same as getDailyPlan.
     */
    public int getAdPersonalization() {
        return dailyPlan;
    }

    // sf

    public int getAdultFilter() {
        return adultFilter;
    }

    // rs, t

    public void setReminderState(Context context, int state) {
        reminderState = state;
        // Stored per course, so each course keeps its own reminder state.
        AppPreferences.setCourseSetting(context, AppUtils.getLanguageId(context), "rs", state);
    }

    public int getReminderState() {
        return reminderState;
    }

    public int[] getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(Context context, int[] time) {
        saveTimeSettings(context, time);
    }

    public void saveTimeSettings(Context context, int[] time) {
        // Keeps the array reference as given, so later changes to the caller's array show through
        // this field.
        reminderTime = time;
        AppPreferences.setCourseSetting(context, AppUtils.getLanguageId(context), "t", time);
    }

    // dm

    public int getNightMode() {
        return nightMode;
    }

    public void setNightMode(Context context, int mode) {
        nightMode = mode;
        // Stored globally, like sr and ch.
        AppPreferences.setGlobalSetting(context, "dm", mode);
    }

    // cg

    public int getCheckGrammar() {
        return checkGrammar;
    }

    // access

    /** Premium status is not among the stored settings: 0 unless set; purchases are checked by getPurchaseState. */
    public int getPremiumState() {
        return premiumState;
    }

    /** 1 when the billing side reports the current course as bought. */
    public int getPurchaseState(Context context) {
        // Asks the billing manager on every call, for the course that is current at that moment;
        // premiumState is left untouched.
        return BillingManager.getInstance(context).isPurchased(AppUtils.getLanguageId(context)) ? 1 : 0;
    }

    // progress screen filters

    public int getHideLearnedFlag() {
        return hideLearned;
    }

    public void resetHideLearned(Context context, int value) {
        // Only the field changes. Nothing is persisted and the context is unused, so the value
        // lasts only as long as this object.
        hideLearned = value;
    }

    public int isRestrictedSetting() {
        return restricted;
    }

    public int isGamesSetting() {
        return gamesSetting;
    }
}
