package icons;

/**
 * Title of the trim tool. The field is passed as the ToolDataBinding title, so it is a string id.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class TrimToolIcons {
    public static int TRIM_ICON = R.string.imgly_tool_title_trim;
}
