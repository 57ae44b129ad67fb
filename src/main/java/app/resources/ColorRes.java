/*
 * Color resource ids by name. Each value is an id, not a color: it has to be resolved against a
 * Context, for example with ContextCompat.getColor, before it can serve as an ARGB value. Passing
 * the id itself where a color is expected gives a wrong color without any error.
 */
package app.resources;

import com.norvotix.R;

/**
 * Color identifiers that callers read by name. Each field holds the id of the resource of the same name in the generated R.
 */
public abstract class ColorRes {

	// GEN-START names read by callers, valued from the generated R
	public static int achievement_locked_tint = R.color.achievement_locked_tint;
	public static int answerText = R.color.answerText;
	public static int button_highlighted_text = R.color.button_highlighted_text;
	public static int button_text = R.color.button_text;
	public static int cardImageBackground = R.color.cardImageBackground;
	public static int card_background = R.color.card_background;
	public static int card_text = R.color.card_text;
	public static int colorDefault = R.color.colorDefault;
	public static int colorHighlight = R.color.colorHighlight;
	public static int darkSelectedText = R.color.darkSelectedText;
	public static int darkText = R.color.darkText;
	public static int dotPrimary = R.color.dotPrimary;
	public static int dotSecondary = R.color.dotSecondary;
	public static int f = R.color.f;
	public static int g = R.color.g;
	public static int highlightPrimary = R.color.highlightPrimary;
	public static int highlightSecondary = R.color.highlightSecondary;
	public static int iconTint = R.color.iconTint;
	public static int lightSelectedText = R.color.lightSelectedText;
	public static int lightText = R.color.lightText;
	public static int linkColor = R.color.linkColor;
	/**
	 * linkColor and link_color are two distinct resources, not one resource under two spellings.
	 */
	public static int link_color = R.color.link_color;
	public static int micPrimary = R.color.micPrimary;
	public static int micSecondary = R.color.micSecondary;
	public static int navigationBackground = R.color.navigationBackground;
	public static int navigationSelectedText = R.color.navigationSelectedText;
	public static int navigationText = R.color.navigationText;
	public static int promo_challenge_color = R.color.promo_challenge_color;
	/**
	 * Six topic colors numbered 1 to 6, with no topicColor0, so a 0-based index needs 1 added
	 * before picking a field.
	 */
	public static int topicColor1 = R.color.topicColor1;
	public static int topicColor2 = R.color.topicColor2;
	public static int topicColor3 = R.color.topicColor3;
	public static int topicColor4 = R.color.topicColor4;
	public static int topicColor5 = R.color.topicColor5;
	public static int topicColor6 = R.color.topicColor6;
	public static int transitionBackground = R.color.transitionBackground;
	// GEN-END
}
