package app.resources;

/**
 * Drawable resource identifiers.
 */
public abstract class DrawableResourceIds {

	/**
	 * Value 2131689472 is 0x7f0f0000, offset zero in its range. It is public, static and
	 * reassignable.
	 */
	public static int drawableId = 2131689472;

}
