/*
 * Holds R.anim ids for view animations. slide_in_bottom and zoom_exit_reverse share their names
 * with R.animator ids in Animators, so the class a caller reads decides which resource type it
 * gets.
 */
package app.resources;

import com.norvotix.R;

/**
 * Animation identifiers that callers read by name. Each field holds the id of the resource of the same name in the generated R.
 */
public abstract class Anims {

	// GEN-START names read by callers, valued from the generated R
	public static int slide_in_bottom = R.anim.slide_in_bottom;
	public static int slide_in_left = R.anim.slide_in_left;
	public static int slide_out_bottom = R.anim.slide_out_bottom;
	public static int slide_out_right2 = R.anim.slide_out_right2;
	public static int zoom_enter = R.anim.zoom_enter;
	public static int zoom_exit_reverse = R.anim.zoom_exit_reverse;
	// GEN-END
}
