/*
 * Gives forty-six layout resources each a public static int copied from the generated R, so
 * callers can read layout ids through this class instead of through R. The copies are made once,
 * top to bottom, when the class is first initialized. Because the fields are not final, a later
 * assignment changes what every caller reads afterwards but leaves R unchanged. The class is
 * abstract and has nothing but static fields, so it is only read by field name.
 */
package app.resources;

import com.norvotix.R;

/**
 * Layout identifiers that callers read by name. Each field holds the id of the resource of the same name in the generated R.
 */
public abstract class Layouts {

	// GEN-START names read by callers, valued from the generated R
	public static int activity_subtopic = R.layout.activity_subtopic;
	public static int adapter_fragment_phrases = R.layout.adapter_fragment_phrases;
	public static int adapter_fragment_wordponics = R.layout.adapter_fragment_wordponics;
	public static int adapter_subtopic_abc = R.layout.adapter_subtopic_abc;
	public static int adapter_subtopic_more = R.layout.adapter_subtopic_more;
	public static int adapter_subtopic_phph = R.layout.adapter_subtopic_phph;
	public static int adapter_subtopic_rules = R.layout.adapter_subtopic_rules;
	public static int adapter_subtopic_tutorials = R.layout.adapter_subtopic_tutorials;
	/**
	 * ResourceIds3.dialog_confirm holds the same R.layout.dialog_confirm id in a separate field,
	 * so reassigning one leaves the other unchanged.
	 */
	public static int dialog_confirm = R.layout.dialog_confirm;
	public static int dialog_exact_alarm = R.layout.dialog_exact_alarm;
	public static int dialog_game_list = R.layout.dialog_game_list;
	public static int dialog_game_menu = R.layout.dialog_game_menu;
	public static int dialog_stats = R.layout.dialog_stats;
	/**
	 * Most fields keep the resource's snake_case name, but some are camelCase, as here where
	 * filterSettings holds R.layout.filter_settings; search for both spellings when tracing a
	 * layout.
	 */
	public static int filterSettings = R.layout.filter_settings;
	/**
	 * Entries are kept in ASCII order of field name, so fragmentLevelsEnd and fragmentRateEnd,
	 * whose capital letters sort before the underscore, come ahead of fragment_choose_levels.
	 */
	public static int fragmentLevelsEnd = R.layout.fragment_levels_end;
	public static int fragmentRateEnd = R.layout.fragment_rate_end;
	public static int fragment_choose_levels = R.layout.fragment_choose_levels;
	public static int fragment_courses_all_list = R.layout.fragment_courses_all_list;
	public static int fragment_family_adjust = R.layout.fragment_family_adjust;
	public static int fragment_final = R.layout.fragment_final;
	public static int fragment_hint_shop = R.layout.fragment_hint_shop;
	public static int fragment_levels = R.layout.fragment_levels;
	public static int fragment_main_courses = R.layout.fragment_main_courses;
	public static int fragment_offer = R.layout.fragment_offer;
	public static int fragment_placement = R.layout.fragment_placement;
	public static int fragment_placement_end = R.layout.fragment_placement_end;
	public static int fragment_placement_intro = R.layout.fragment_placement_intro;
	public static int fragment_slideshow = R.layout.fragment_slideshow;
	public static int handsFreeSettings = R.layout.hands_free_settings;
	public static int handsFreeSettingsStandalone = R.layout.hands_free_settings_standalone;
	public static int item_game = R.layout.item_game;
	public static int offer_card = R.layout.offer_card;
	public static int orderSettings = R.layout.order_settings;
	public static int pauseSettings = R.layout.pause_settings;
	public static int pronunciationSettings = R.layout.pronunciation_settings;
	public static int subscriptionOffer = R.layout.subscription_offer;
	public static int toolbar_empty = R.layout.toolbar_empty;
	public static int toolbar_hands_free = R.layout.toolbar_hands_free;
	public static int toolbar_lesson = R.layout.toolbar_lesson;
	public static int toolbar_plain = R.layout.toolbar_plain;
	public static int toolbar_progress_stars = R.layout.toolbar_progress_stars;
	public static int toolbar_recording = R.layout.toolbar_recording;
	public static int toolbar_star = R.layout.toolbar_star;
	public static int toolbar_star_challenge = R.layout.toolbar_star_challenge;
	public static int toolbar_with_action = R.layout.toolbar_with_action;
	public static int toolbar_with_hints = R.layout.toolbar_with_hints;
	// GEN-END
}
