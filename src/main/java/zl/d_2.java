package zl;

/**
 * Titles of the text tools (TextToolRegistrar).
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class d_2 {
    public static int n = R.string.imgly_tool_title_font;
    public static int o = R.string.imgly_tool_title_text;
    public static int q = R.string.imgly_tool_title_text_options;
    public static int r = R.string.imgly_tool_title_text_color;
}
