package adjustment;

/**
 * Title of the adjustment tool.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class AdjustmentStrings {
    public static int toolTitle = R.string.imgly_tool_title_adjustment;
}
