/*
 * The largest table of view ids by name. As with IdRes, each id finds a view only in a layout that
 * declares it. When one hierarchy uses an id twice, findViewById returns the first match in
 * depth-first order, so reusing an id inside one layout makes the lookup ambiguous.
 */
package app.resources;

import com.norvotix.R;

/**
 * View id identifiers that callers read by name. Each field holds the id of the resource of the same name in the generated R.
 */
public abstract class Ids {

	// GEN-START names read by callers, valued from the generated R
	public static int alphaTouchRel = R.id.alphaTouchRel;
	public static int cardComplementLayout = R.id.cardComplementLayout;
	public static int cardProgress = R.id.cardProgress;
	public static int cardRelativeMain = R.id.cardRelativeMain;
	public static int cardSubProgress = R.id.cardSubProgress;
	/**
	 * confirm_button, dismiss_button and later_button are distinct ids, so a layout must declare
	 * each one whose view is looked up.
	 */
	public static int confirm_button = R.id.confirm_button;
	public static int continueLayout = R.id.continueLayout;
	public static int dashboard_button = R.id.dashboard_button;
	/**
	 * defaultCardProgress, defaultCardSubProgress and defaultCardSubProgressMax are ids of their
	 * own, apart from cardProgress and cardSubProgress above. Looking up one card layout's views
	 * with the other set of ids finds nothing.
	 */
	public static int defaultCardProgress = R.id.defaultCardProgress;
	public static int defaultCardSubProgress = R.id.defaultCardSubProgress;
	public static int defaultCardSubProgressMax = R.id.defaultCardSubProgressMax;
	public static int defaultExpendableHolder = R.id.defaultExpendableHolder;
	public static int defaultHolderLL = R.id.defaultHolderLL;
	public static int descriptionText = R.id.descriptionText;
	public static int dialog_background = R.id.dialog_background;
	public static int dialog_window = R.id.dialog_window;
	public static int dismiss_button = R.id.dismiss_button;
	public static int expendableRelative = R.id.expendableRelative;
	public static int gameLayout = R.id.gameLayout;
	public static int game_info_text = R.id.game_info_text;
	public static int game_list = R.id.game_list;
	public static int game_list_button = R.id.game_list_button;
	public static int iconTopicImage = R.id.iconTopicImage;
	public static int item_container = R.id.item_container;
	public static int item_icon = R.id.item_icon;
	public static int item_level = R.id.item_level;
	public static int item_score = R.id.item_score;
	public static int item_title = R.id.item_title;
	/**
	 * knownBar, masteredBar and practicedBar are three distinct ids, and each lookup returns only
	 * its own view.
	 */
	public static int knownBar = R.id.knownBar;
	public static int later_button = R.id.later_button;
	/**
	 * list_close_button and list_confirm_button, like menu_close_button, are separate from the
	 * plain confirm and dismiss ids.
	 */
	public static int list_close_button = R.id.list_close_button;
	public static int list_confirm_button = R.id.list_confirm_button;
	public static int masteredBar = R.id.masteredBar;
	public static int menu_close_button = R.id.menu_close_button;
	public static int noThanksLayout = R.id.noThanksLayout;
	public static int practicedBar = R.id.practicedBar;
	public static int pricing_plan_label = R.id.pricing_plan_label;
	public static int progressBar = R.id.progressBar;
	public static int rateButtonLayout = R.id.rateButtonLayout;
	public static int rateCheckBox = R.id.rateCheckBox;
	public static int rateLayout = R.id.rateLayout;
	public static int rv_plans = R.id.rv_plans;
	public static int seeMoreBtn = R.id.seeMoreBtn;
	public static int settings_button = R.id.settings_button;
	public static int show_more_button = R.id.show_more_button;
	public static int stats_container = R.id.stats_container;
	public static int stats_level_text = R.id.stats_level_text;
	public static int status_image = R.id.status_image;
	public static int subtopicTitle = R.id.subtopicTitle;
	public static int tagItemDashboard = R.id.tagItemDashboard;
	public static int titleText = R.id.titleText;
	public static int topicDoneImage = R.id.topicDoneImage;
	public static int topicTitle = R.id.topicTitle;
	public static int tutorialRules = R.id.tutorialRules;
	public static int tv_go_premium = R.id.tv_go_premium;
	public static int unionActiveImage = R.id.unionActiveImage;
	// GEN-END
}
