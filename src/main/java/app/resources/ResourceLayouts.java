/*
 * Maps layout names to their ids in R. The fields are public, static and not final: each takes its
 * value when the class loads and can be reassigned by any code.
 */
package app.resources;

import com.norvotix.R;

/**
 * Layout identifiers that callers read by name. Each field holds the id of the resource of the same name in the generated R.
 */
public abstract class ResourceLayouts {

	// GEN-START names read by callers, valued from the generated R
	public static int fragment_invite = R.layout.fragment_invite;
	public static int fragment_restore_purchase = R.layout.fragment_restore_purchase;
	public static int invite_share = R.layout.invite_share;
	public static int invite_stats = R.layout.invite_stats;
	public static int referral_prompt = R.layout.referral_prompt;
	public static int referrer_info = R.layout.referrer_info;
	// GEN-END
}
