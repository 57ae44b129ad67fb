/*
 * A second table of animation ids, built from the same kind of non-final static fields as AnimRes.
 */
package app.resources;

import com.norvotix.R;

/**
 * Animation identifiers that callers read by name. Each field holds the id of the resource of the same name in the generated R.
 */
public abstract class AnimRes2 {

	// GEN-START names read by callers, valued from the generated R
	public static int anim_slide_from_right = R.anim.anim_slide_from_right;
	public static int anim_slide_from_top = R.anim.anim_slide_from_top;
	public static int anim_slide_to_right = R.anim.anim_slide_to_right;
	public static int anim_slide_to_top = R.anim.anim_slide_to_top;
	/**
	 * enter, exit, fragment_enter and fragment_exit read the same R.anim resources as the AnimRes
	 * fields of those names, so both classes give the same id.
	 */
	public static int enter = R.anim.enter;
	public static int enter_alt = R.anim.enter_alt;
	public static int exit = R.anim.exit;
	public static int exit_alt = R.anim.exit_alt;
	public static int fragment_enter = R.anim.fragment_enter;
	public static int fragment_exit = R.anim.fragment_exit;
	public static int ltrEnter = R.anim.ltr_enter;
	public static int ltrExit = R.anim.ltr_exit;
	public static int menuEnter = R.anim.menu_enter;
	public static int menuExit = R.anim.menu_exit;
	public static int rtlEnter = R.anim.rtl_enter;
	public static int rtlExit = R.anim.rtl_exit;
	// GEN-END
}
