package app.resources;

/**
 * Style resource identifiers.
 */
public abstract class StyleResourceIds {

	/**
	 * Value 2132148227 is 0x7f160003 (2130706432 + 1441795). It is reassignable, not final.
	 */
	public static int styleId = 2132148227;

}
