package overlay;

/**
 * Title of the overlay tool.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class OverlayStrings {
    public static int toolTitle = R.string.imgly_tool_title_overlay;
}
