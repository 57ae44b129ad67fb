package app.resources;

import com.norvotix.R;

/**
 * Style identifiers that callers read by name. Each field holds the id of the resource of the same name in the generated R.
 */
public abstract class StyleIds {

	// GEN-START names read by callers, valued from the generated R
	public static int dialog_animation = R.style.dialog_animation;
	// GEN-END
}
