package filter;

/**
 * Title of the filter tool.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class FilterStrings {
    public static int toolTitle = R.string.imgly_tool_title_filter;
}
