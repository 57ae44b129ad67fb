package app.resources;

import com.norvotix.R;

/**
 * Dimension identifiers that callers read by name. Each field holds the id of the resource of the same name in the generated R.
 */
public abstract class Dimens {

	// GEN-START names read by callers, valued from the generated R
	public static int dashboard_card_bottom_margin = R.dimen.dashboard_card_bottom_margin;
	// GEN-END
}
