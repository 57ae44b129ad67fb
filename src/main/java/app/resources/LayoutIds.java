/*
 * Maps readable names to integer ids held in public static fields, which callers read directly.
 * Six fields carry fixed literals, and the rest copy their values from R when the class is first
 * initialized. None of the fields is final, so callers fetch each value at run time rather than
 * having it inlined, and any code may reassign one.
 */
package app.resources;

import com.norvotix.R;

/**
 * The class is abstract and has only static members, so it is never instantiated and only holds
 * these fields.
 */
public abstract class LayoutIds {
    /**
     * Each literal equals the hexadecimal suffix in its field's name, for example 0x7f0b0009 is
     * 2131427337 and 0x7f0b0034 is 2131427380, so keep the name and value in step when editing
     * either.
     */
    public static int layoutId7f0b0009 = 2131427337;
    public static int layoutId7f0b000c = 2131427340;
    public static int layoutId7f0b000d = 2131427341;
    public static int layoutId7f0b000f = 2131427343;
    public static int layoutId7f0b0034 = 2131427380;
    public static int layoutId7f0b004e = 2131427406;

    // GEN-START names read by callers, valued from the generated R
    public static int appVariant = R.integer.appVariant;
    /**
     * Each value is copied as a plain int during class initialization, so these fields hold R's
     * numbers as they stood at that moment.
     */
    public static int authMenuFragment = R.layout.auth_menu_fragment;
    public static int cameraFragment = R.layout.camera_fragment;
    public static int dialog_chapters_items = R.layout.dialog_chapters_items;
    /**
     * The field name and the layout name differ here: this field reads dialog_choice3, so
     * searching by the field name will not find the matching layout entry.
     */
    public static int dialog_choice = R.layout.dialog_choice3;
    public static int dialog_confirm_choice = R.layout.dialog_confirm_choice;
    public static int dialog_count = R.layout.dialog_count;
    public static int dialog_dual_choice = R.layout.dialog_dual_choice;
    public static int dialog_exit = R.layout.dialog_exit;
    public static int dialog_family_sharing = R.layout.dialog_family_sharing;
    public static int dialog_info = R.layout.dialog_info;
    public static int dialog_input = R.layout.dialog_input;
    public static int dialog_loading = R.layout.dialog_loading;
    public static int dialog_postpone = R.layout.dialog_postpone;
    public static int dialog_purchase = R.layout.dialog_purchase;
    public static int dialog_referral_info = R.layout.dialog_referral_info;
    public static int dialog_reward = R.layout.dialog_reward;
    public static int dialog_support = R.layout.dialog_support;
    public static int e0 = R.layout.e0;
    public static int f0 = R.layout.f0;
    public static int fragment_choose_chapter_item = R.layout.fragment_choose_chapter_item;
    public static int fragment_choose_topic_item = R.layout.fragment_choose_topic_item;
    public static int fragment_delete_account = R.layout.fragment_delete_account;
    public static int fragment_more_menu = R.layout.fragment_more_menu;
    public static int fragment_promo = R.layout.fragment_promo;
    public static int fragment_shake_offer = R.layout.fragment_shake_offer;
    public static int fragment_single_choice = R.layout.fragment_single_choice;
    public static int fragment_stats = R.layout.fragment_stats;
    public static int fragment_topics_choose_item = R.layout.fragment_topics_choose_item;
    public static int fragment_topics_expandable_item = R.layout.fragment_topics_expandable_item;
    public static int fragment_you_stats = R.layout.fragment_you_stats;
    /**
     * Short names such as e0, f0 and j0 repeat their R entries exactly and must stay in step with
     * them.
     */
    public static int j0 = R.layout.j0;
    public static int layoutAbout = R.layout.layout_about;
    public static int layoutAppearance = R.layout.layout_appearance;
    public static int layoutProgress = R.layout.layout_progress;
    public static int layoutPrompt = R.layout.layout_prompt;
    public static int notebook_subitem = R.layout.notebook_subitem;
    public static int npsActivity = R.layout.nps_activity;
    public static int profileFragment = R.layout.profile_fragment;
    public static int searchItem = R.layout.search_item;
    public static int searchSelectItem = R.layout.search_select_item;
    public static int searchSelectItemSameLanguage = R.layout.search_select_item_same_language;
    public static int termsFragment = R.layout.terms_fragment;
    public static int translateListenFragment = R.layout.translate_listen_fragment;
    /**
     * This is the last entry of the marked block; any field added between the markers follows the
     * same one-R.layout-reference-per-field pattern.
     */
    public static int you_stats_banner = R.layout.you_stats_banner;
    // GEN-END
}
