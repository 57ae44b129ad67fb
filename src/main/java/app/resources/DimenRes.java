/*
 * Dimension resource ids. The size itself comes from resolving an id, for example with
 * getDimensionPixelSize, which gives pixels for the current screen density.
 */
package app.resources;

import com.norvotix.R;

/**
 * Dimension identifiers that callers read by name. Each field holds the id of the resource of the same name in the generated R.
 */
public abstract class DimenRes {

	// GEN-START names read by callers, valued from the generated R
	public static int C = R.dimen.C;
	public static int achievement_item_spacing = R.dimen.achievement_item_spacing;
	public static int add_course_title_margin = R.dimen.add_course_title_margin;
	public static int bubblePadding = R.dimen.bubblePadding;
	public static int c = R.dimen.c;
	public static int dashTopBarHeight = R.dimen.dashTopBarHeight;
	public static int goal_graph_height = R.dimen.goal_graph_height;
	public static int itemSpacing = R.dimen.itemSpacing;
	public static int listBottomPadding = R.dimen.listBottomPadding;
	/**
	 * Read through getDimension this yields pixels. It must therefore go to setTextSize with the
	 * pixel unit, because the one-argument form takes sp.
	 */
	public static int offer_price_text_size = R.dimen.offer_price_text_size;
	public static int padding = R.dimen.padding;
	public static int popupEdgeOffset = R.dimen.popupEdgeOffset;
	public static int tile_padding = R.dimen.tile_padding;
	public static int v = R.dimen.v;
	// GEN-END
}
