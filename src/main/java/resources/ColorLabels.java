/*
 * Holds reassignable string resource ids for the names of the text colours, one static int per
 * colour.
 */
package resources;

/**
 * Names of the text colours.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class ColorLabels {
    /**
     * colorPicker points at the same string as ColorIds.colorAdjustment, but the two are separate
     * fields, so reassigning one leaves the other unchanged.
     */
    public static int colorPicker = R.string.imgly_color_picker;
    public static int transparent = R.string.imgly_color_transparent;
    /**
     * A field must be reassigned before it is read; a value read earlier keeps the old id.
     */
    public static int white = R.string.imgly_color_white;
    public static int gray = R.string.imgly_color_gray;
    public static int black = R.string.imgly_color_black;
    public static int lightBlue = R.string.imgly_color_light_blue;
    public static int blue = R.string.imgly_color_blue;
    public static int purple = R.string.imgly_color_purple;
    public static int violet = R.string.imgly_color_violet;
    public static int pink = R.string.imgly_color_pink;
    public static int red = R.string.imgly_color_red;
    public static int orange = R.string.imgly_color_orange;
    public static int gold = R.string.imgly_color_gold;
    public static int yellow = R.string.imgly_color_yellow;
    public static int lime = R.string.imgly_color_lime;
    public static int green = R.string.imgly_color_green;
    public static int turquoise = R.string.imgly_color_turquoise;
}
