/*
 * Gives callers named access to animation ids. The fields are static but not final, so they are
 * not compile-time constants. Each is set when the class initializes, is read at run time, and can
 * be reassigned by any code.
 */
package app.resources;

import com.norvotix.R;

/**
 * Animation identifiers that callers read by name. Each field holds the id of the resource of the same name in the generated R.
 */
public abstract class AnimRes {

	// GEN-START names read by callers, valued from the generated R
	public static int backEnter = R.anim.back_enter;
	public static int backExit = R.anim.back_exit;
	public static int enter = R.anim.enter;
	public static int enterAnim = R.anim.enter_anim;
	public static int enterFromLeft = R.anim.enter_from_left;
	public static int enterFromRight = R.anim.enter_from_right;
	public static int exit = R.anim.exit;
	public static int exitAnim = R.anim.exit_anim;
	public static int exitToLeft = R.anim.exit_to_left;
	public static int exitToRight = R.anim.exit_to_right;
	public static int filterEnter = R.anim.filter_enter;
	public static int filterExit = R.anim.filter_exit;
	public static int forwardEnter = R.anim.forward_enter;
	public static int forwardExit = R.anim.forward_exit;
	public static int fragmentEnter = R.anim.fragment_enter;
	public static int fragmentExit = R.anim.fragment_exit;
	/**
	 * fragment_enter and fragment_exit hold the same ids as fragmentEnter and fragmentExit, so
	 * either spelling gives the same animation.
	 */
	public static int fragment_enter = R.anim.fragment_enter;
	public static int fragment_exit = R.anim.fragment_exit;
	/**
	 * gameEnterAlt and gameExitAlt, like popEnterAlt and popExitAlt below, are resources of their
	 * own, not aliases of the plain names.
	 */
	public static int gameEnter = R.anim.game_enter;
	public static int gameEnterAlt = R.anim.game_enter_alt;
	public static int gameExit = R.anim.game_exit;
	public static int gameExitAlt = R.anim.game_exit_alt;
	public static int overlayEnter = R.anim.overlay_enter;
	public static int overlayExit = R.anim.overlay_exit;
	public static int popEnter = R.anim.pop_enter;
	public static int popEnterAlt = R.anim.pop_enter_alt;
	public static int popExit = R.anim.pop_exit;
	public static int popExitAlt = R.anim.pop_exit_alt;
	public static int sheetEnter = R.anim.sheet_enter;
	public static int sheetExit = R.anim.sheet_exit;
	// GEN-END
}
