package focus;

/**
 * Title of the focus tool.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class FocusStrings {
    public static int toolTitle = R.string.imgly_tool_title_focus;
}
