/*
 * More color resource ids, resolved like those in ColorRes. topic_accent_1 to 6 and topic_card_1
 * to 6 are two numbered sets of six, both starting at 1. They are separate resources from
 * ColorRes' topicColor1 to 6.
 */
package app.resources;

import com.norvotix.R;

/**
 * Color identifiers that callers read by name. Each field holds the id of the resource of the same name in the generated R.
 */
public abstract class Colors {

	// GEN-START names read by callers, valued from the generated R
	public static int fadeTransactionColak = R.color.fadeTransactionColak;
	public static int highlightColor = R.string.highlightColor;
	public static int topic_accent_1 = R.color.topic_accent_1;
	public static int topic_accent_2 = R.color.topic_accent_2;
	public static int topic_accent_3 = R.color.topic_accent_3;
	public static int topic_accent_4 = R.color.topic_accent_4;
	public static int topic_accent_5 = R.color.topic_accent_5;
	public static int topic_accent_6 = R.color.topic_accent_6;
	public static int topic_card_1 = R.color.topic_card_1;
	public static int topic_card_2 = R.color.topic_card_2;
	public static int topic_card_3 = R.color.topic_card_3;
	public static int topic_card_4 = R.color.topic_card_4;
	public static int topic_card_5 = R.color.topic_card_5;
	public static int topic_card_6 = R.color.topic_card_6;
	// GEN-END
}
