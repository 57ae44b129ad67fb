/*
 * Drawable ids by name, grouped in numbered series and selected/unselected pairs. As in the other
 * tables, numbered fields are separate ids, so a number has to be mapped to its field rather than
 * used in id arithmetic.
 */
package app.resources;

import com.norvotix.R;

/**
 * Drawable identifiers that callers read by name. Each field holds the id of the resource of the same name in the generated R.
 */
public abstract class Drawables {

	// GEN-START names read by callers, valued from the generated R
	public static int bee_icon = R.drawable.bee_icon;
	public static int bg_free_coins = R.drawable.bg_free_coins;
	public static int bg_free_hints = R.drawable.bg_free_hints;
	public static int checkBoxSelector = R.drawable.check_box_selector;
	/**
	 * custom_progress_phrases_1 to 6 start at 1, so a 0-based index needs 1 added.
	 */
	public static int custom_progress_phrases_1 = R.drawable.custom_progress_phrases_1;
	public static int custom_progress_phrases_2 = R.drawable.custom_progress_phrases_2;
	public static int custom_progress_phrases_3 = R.drawable.custom_progress_phrases_3;
	public static int custom_progress_phrases_4 = R.drawable.custom_progress_phrases_4;
	public static int custom_progress_phrases_5 = R.drawable.custom_progress_phrases_5;
	public static int custom_progress_phrases_6 = R.drawable.custom_progress_phrases_6;
	/**
	 * Of the numbered d_abc_top drawables, only 0 and 14 have fields here, beside
	 * d_abc_top_alphabet.
	 */
	public static int d_abc_top_0 = R.drawable.d_abc_top_0;
	public static int d_abc_top_14 = R.drawable.d_abc_top_14;
	public static int d_abc_top_alphabet = R.drawable.d_abc_top_alphabet;
	public static int d_arrow_item_over_lvl1 = R.drawable.d_arrow_item_over_lvl1;
	public static int d_empty = R.drawable.d_empty;
	public static int d_locked_item_over_lvl1 = R.drawable.d_locked_item_over_lvl1;
	public static int flower_icon = R.drawable.flower_icon;
	public static int ic_buy_hints = R.drawable.ic_buy_hints;
	public static int ic_free_coins = R.drawable.ic_free_coins;
	/**
	 * ic_item_selected and ic_item_unselected cover both states. item_selected_background has no
	 * unselected counterpart here.
	 */
	public static int ic_item_selected = R.drawable.ic_item_selected;
	public static int ic_item_unselected = R.drawable.ic_item_unselected;
	public static int item_selected_background = R.drawable.item_selected_background;
	public static int offerImage = R.drawable.offer_image;
	/**
	 * The progress series has progress_default and progress_theme2 to 6 but no progress_theme1, so
	 * a theme number of 1 has no field of its own.
	 */
	public static int progress_default = R.drawable.progress_default;
	public static int progress_theme2 = R.drawable.progress_theme2;
	public static int progress_theme3 = R.drawable.progress_theme3;
	public static int progress_theme4 = R.drawable.progress_theme4;
	public static int progress_theme5 = R.drawable.progress_theme5;
	public static int progress_theme6 = R.drawable.progress_theme6;
	public static int unionActive = R.drawable.union_active;
	// GEN-END
}
