package resources;

/**
 * Titles of the sticker colours and of some option items. Despite the class name these are string
 * ids.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class ColorIds {
    public static int color_aquamarine = R.string.imgly_color_aquamarine;
    public static int color_black = R.string.imgly_color_black;
    public static int color_blue = R.string.imgly_color_blue;
    public static int color_gold = R.string.imgly_color_gold;
    public static int color_gray = R.string.imgly_color_gray;
    public static int color_green = R.string.imgly_color_green;
    public static int color_light_blue = R.string.imgly_color_light_blue;
    public static int color_lime = R.string.imgly_color_lime;
    public static int color_orange = R.string.imgly_color_orange;
    public static int color_orchid = R.string.imgly_color_orchid;
    public static int color_pink = R.string.imgly_color_pink;
    public static int color_purple = R.string.imgly_color_purple;
    public static int color_red = R.string.imgly_color_red;
    public static int color_white = R.string.imgly_color_white;
    public static int color_yellow = R.string.imgly_color_yellow;
    public static int color_transparent = R.string.imgly_color_transparent;
    public static int color_ratio = R.string.imgly_color_ratio;
    public static int colorAdjustment = R.string.imgly_color_picker;
    public static int play_pause_option = R.string.imgly_play_pause_option;
}
