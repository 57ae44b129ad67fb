/*
 * Drawable ids in pairs: the action button and its alternative, the active and idle mic, and the
 * primary and secondary stress mark. The close and options icons stand alone.
 */
package app.resources;

import com.norvotix.R;

/**
 * Drawable identifiers that callers read by name. Each field holds the id of the resource of the same name in the generated R.
 */
public abstract class DrawableRes {

	// GEN-START names read by callers, valued from the generated R
	public static int bgActionButton = R.drawable.bg_action_button;
	public static int bgActionButtonAlt = R.drawable.bg_action_button_alt;
	public static int icClose = R.drawable.ic_close;
	public static int icOptions = R.drawable.ic_options;
	/**
	 * Changing the mic's state means switching to the other id of this pair.
	 */
	public static int micActive = R.drawable.mic_active;
	public static int micIdle = R.drawable.mic_idle;
	public static int stressMarkPrimary = R.drawable.stress_mark_primary;
	public static int stressMarkSecondary = R.drawable.stress_mark_secondary;
	// GEN-END
}
