/*
 * Field names differ from their resources here: each camelCase field holds the snake_case anim id,
 * so pushEnter reads R.anim.push_enter and pushExitAlt reads R.anim.push_exit_alt.
 */
package app.resources;

import com.norvotix.R;

/**
 * Transition animation identifiers that callers read by name. Each field holds the id of the resource of the same name in the generated R.
 */
public abstract class TransitionRes {

	// GEN-START names read by callers, valued from the generated R
	public static int pushEnter = R.anim.push_enter;
	public static int pushEnterAlt = R.anim.push_enter_alt;
	public static int pushExit = R.anim.push_exit;
	public static int pushExitAlt = R.anim.push_exit_alt;
	// GEN-END
}
