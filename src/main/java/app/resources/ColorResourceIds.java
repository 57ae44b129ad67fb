package app.resources;

/**
 * Color resource identifiers.
 */
public abstract class ColorResourceIds {

	/**
	 * Value 2131886089 is 0x7f120009 (2130706432 + 1179657). It is reassignable, not final.
	 */
	public static int colorId = 2131886089;

}
