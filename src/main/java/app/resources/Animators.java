/*
 * Holds R.animator ids, which are inflated as property Animators. slide_in_bottom and
 * zoom_exit_reverse here are not the R.anim ids of the same names in Anims.
 */
package app.resources;

import com.norvotix.R;

/**
 * Animator identifiers that callers read by name. Each field holds the id of the resource of the same name in the generated R.
 */
public abstract class Animators {

	// GEN-START names read by callers, valued from the generated R
	public static int fadein = R.animator.fadein;
	public static int reversefadein = R.animator.reversefadein;
	public static int slide_in_bottom = R.animator.slide_in_bottom;
	public static int zoom_exit_reverse = R.animator.zoom_exit_reverse;
	// GEN-END
}
