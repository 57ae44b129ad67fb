/*
 * Exposes string ids from R under field names that match the resource names exactly, whether
 * snake_case or camelCase. Renaming a field breaks its callers, and renaming the resource breaks
 * this class. The fields are static but not final, so they take their values when the class loads
 * and are read through this class rather than copied into callers.
 */
package app.resources;

import com.norvotix.R;

/**
 * String identifiers that callers read by name. Each field holds the id of the resource of the same name in the generated R.
 */
public abstract class StringRes {

	// GEN-START names read by callers, valued from the generated R
	public static int add_favorite = R.string.add_favorite;
	/**
	 * The add_favorite_all, delete_favorite_action and remove_action groups each supply four ids:
	 * title, text, positive and negative.
	 */
	public static int add_favorite_all_negative = R.string.add_favorite_all_negative;
	public static int add_favorite_all_positive = R.string.add_favorite_all_positive;
	public static int add_favorite_all_text = R.string.add_favorite_all_text;
	public static int add_favorite_all_title = R.string.add_favorite_all_title;
	public static int delete_favorite_action_negative = R.string.delete_favorite_action_negative;
	public static int delete_favorite_action_positive = R.string.delete_favorite_action_positive;
	public static int delete_favorite_action_text = R.string.delete_favorite_action_text;
	public static int delete_favorite_action_title = R.string.delete_favorite_action_title;
	public static int deselect_all_button = R.string.deselect_all_button;
	/**
	 * The googleSearch group supplies the same four parts in camelCase, with message in place of
	 * text.
	 */
	public static int googleSearchMessage = R.string.googleSearchMessage;
	public static int googleSearchNegative = R.string.googleSearchNegative;
	public static int googleSearchPositive = R.string.googleSearchPositive;
	public static int googleSearchTitle = R.string.googleSearchTitle;
	public static int languageAlertMessage = R.string.languageAlertMessage;
	public static int languageAlertTitle = R.string.languageAlertTitle;
	public static int menu_share_text = R.string.menu_share_text;
	public static int new_favorite_title = R.string.new_favorite_title;
	public static int new_group_create = R.string.new_group_create;
	public static int new_group_title = R.string.new_group_title;
	public static int remove_action_negative = R.string.remove_action_negative;
	public static int remove_action_positive = R.string.remove_action_positive;
	public static int remove_action_text = R.string.remove_action_text;
	public static int remove_action_title = R.string.remove_action_title;
	/**
	 * select_all_button and deselect_all_button are kept next to each other as a pair.
	 */
	public static int select_all_button = R.string.select_all_button;
	// GEN-END
}
