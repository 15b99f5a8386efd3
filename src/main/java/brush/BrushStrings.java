package brush;

/**
 * Titles of the brush tools.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class BrushStrings {
    public static int toolTitle = R.string.imgly_tool_title_brush;
    public static int colorTitle = R.string.imgly_tool_title_brush_color;
}
