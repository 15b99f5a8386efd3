package panelresources;

/**
 * Drawables of the tool, dual image, image option and crop reset items.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class DrawableIds {
    public static int TOOL_ICON_6 = R.drawable.imgly_icon_hide;
    public static int TOOL_ICON_7 = R.drawable.imgly_icon_show;
    public static int TOOL_ICON_8 = R.drawable.imgly_icon_duplicate;
    public static int TOOL_ICON_13 = R.drawable.imgly_icon_duration;
    public static int ICON_MISC = R.drawable.imgly_icon_option_misc;
    public static int PAIR_3_FIRST = R.drawable.imgly_icon_text_color_first;
    public static int PAIR_3_SECOND = R.drawable.imgly_icon_text_color_second;
    public static int PAIR_FIRST = R.drawable.imgly_icon_text_background_first;
    public static int PAIR_SECOND = R.drawable.imgly_icon_text_background_second;
    public static int OPTION_5 = R.drawable.imgly_icon_option_close;
    public static int OPTION_DEFAULT = R.drawable.imgly_icon_option_default;
    public static int RESET_IMAGE = R.drawable.imgly_icon_reset;
}
