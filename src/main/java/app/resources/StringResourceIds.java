package app.resources;

import com.norvotix.R;

/**
 * String resource identifiers, named after their numeric values.
 */
public abstract class StringResourceIds {

	/**
	 * The field names give each value in hex: 0x7f140000 = 2132017152. The values are not final,
	 * so they can change at run time.
	 */
	public static int resourceId7f140000 = 2132017152;
	/**
	 * 0x7f14000c = 2132017152 + 12 = 2132017164. Values are not consecutive.
	 */
	public static int resourceId7f14000c = 2132017164;
	public static int resourceId7f140128 = 2132017448;
	public static int resourceId7f14013a = 2132017466;
	public static int resourceId7f14013b = 2132017467;
	/**
	 * 0x7f14015f = 2132017152 + 351 = 2132017503, the highest string value here.
	 */
	public static int resourceId7f14015f = 2132017503;

	// GEN-START names read by callers, valued from the generated R
	public static int dialogStyle = R.style.dialogStyle;
	public static int dialog_animation_style = R.style.dialog_animation_style;
	// GEN-END
}
