package textresources;

/**
 * Titles of the text tool items, by mode.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class Strings {
    public static int TOOL_NAME_0 = R.string.imgly_label_done;
    public static int TOOL_NAME_1 = R.string.imgly_tool_title_text;
    public static int TOOL_NAME_2 = R.string.imgly_tool_title_font;
    public static int TOOL_NAME_3 = R.string.imgly_text_option_color;
    public static int TOOL_NAME_4 = R.string.imgly_text_option_background;
    public static int TOOL_NAME_5 = R.string.imgly_text_option_align;
    public static int TOOL_NAME_6 = R.string.imgly_text_option_hide;
    public static int TOOL_NAME_7 = R.string.imgly_text_option_show;
    public static int TOOL_NAME_8 = R.string.imgly_label_duplicate;
    public static int TOOL_NAME_9 = R.string.imgly_label_delete;
    public static int TOOL_NAME_10 = R.string.imgly_label_flip;
    public static int TOOL_NAME_13 = R.string.imgly_label_duration;
}
