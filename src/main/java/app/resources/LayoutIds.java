package app.resources;

/**
 * Same pattern as ResourceIds, but with the 0x7f0b prefix. For example, 0x7f0b0009 = 2131427337.
 */
public abstract class LayoutIds {
    public static int layoutId7f0b0009 = 2131427337;
    public static int layoutId7f0b000c = 2131427340;
    public static int layoutId7f0b000d = 2131427341;
    public static int layoutId7f0b000f = 2131427343;
    public static int layoutId7f0b0034 = 2131427380;
    public static int layoutId7f0b004e = 2131427406;
}
