package sticker;

/**
 * Titles of the sticker tools.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class StringIds {
    public static int selectionTitle = R.string.imgly_tool_title_sticker_selection;
    public static int optionsTitle = R.string.imgly_tool_title_sticker_options;
    public static int colorTitle = R.string.imgly_tool_title_sticker_color;
}
