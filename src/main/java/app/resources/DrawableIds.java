/*
 * Drawable resource ids by name, for calls such as setImageResource or ContextCompat.getDrawable.
 */
package app.resources;

import com.norvotix.R;

/**
 * Drawable identifiers that callers read by name. Each field holds the id of the resource of the same name in the generated R.
 */
public abstract class DrawableIds {

	// GEN-START names read by callers, valued from the generated R
	public static int animationsIcon = R.drawable.animations_icon;
	public static int animationsSwitchIcon = R.drawable.animations_switch_icon;
	public static int defaultAvatar = R.drawable.default_avatar;
	public static int discount_badge_alt_bg = R.drawable.discount_badge_alt_bg;
	public static int discount_badge_bg = R.drawable.discount_badge_bg;
	public static int ic_sadface = R.drawable.ic_sadface;
	/**
	 * Seven level badges numbered 1 to 7. Nothing here makes their ids consecutive, so a level
	 * must be mapped to a field explicitly, not by adding to levelBadge1.
	 */
	public static int levelBadge1 = R.drawable.level_badge1;
	public static int levelBadge2 = R.drawable.level_badge2;
	public static int levelBadge3 = R.drawable.level_badge3;
	public static int levelBadge4 = R.drawable.level_badge4;
	public static int levelBadge5 = R.drawable.level_badge5;
	public static int levelBadge6 = R.drawable.level_badge6;
	public static int levelBadge7 = R.drawable.level_badge7;
	public static int nightModeIcon = R.drawable.night_mode_icon;
	/**
	 * option_selected_bg and option_unselected_bg are separate drawables, one for each state.
	 */
	public static int option_selected_bg = R.drawable.option_selected_bg;
	public static int option_unselected_bg = R.drawable.option_unselected_bg;
	// GEN-END
}
