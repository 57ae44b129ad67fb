/*
 * Gathers string ids from R under fields whose names match the resource names exactly. Because the
 * fields are static but not final, callers read each value from this class at run time instead of
 * having it folded into their own code.
 */
package app.resources;

import com.norvotix.R;

/**
 * String identifiers that callers read by name. Each field holds the id of the resource of the same name in the generated R.
 */
public abstract class ResourceStrings {

	// GEN-START names read by callers, valued from the generated R
	public static int error_title = R.string.error_title;
	/**
	 * Title and message ids come in pairs that share a prefix: invalid_order, restore_denied,
	 * restore_error, restore_unavailable and unavailable. error_title is the only title here
	 * without a matching message.
	 */
	public static int invalid_order_message = R.string.invalid_order_message;
	public static int invalid_order_title = R.string.invalid_order_title;
	public static int invite_description_text = R.string.invite_description_text;
	public static int order_id_hint = R.string.order_id_hint;
	public static int restore_denied_message = R.string.restore_denied_message;
	public static int restore_denied_title = R.string.restore_denied_title;
	public static int restore_error_message = R.string.restore_error_message;
	public static int restore_error_title = R.string.restore_error_title;
	public static int restore_unavailable_message = R.string.restore_unavailable_message;
	public static int restore_unavailable_title = R.string.restore_unavailable_title;
	public static int share_subject = R.string.share_subject;
	public static int share_text = R.string.share_text;
	public static int share_title = R.string.share_title;
	public static int unavailable_message = R.string.unavailable_message;
	public static int unavailable_title = R.string.unavailable_title;
	// GEN-END
}
