package frame;

/**
 * Titles of the frame tools.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class FrameStrings {
    public static int toolTitle = R.string.imgly_tool_title_frame;
    public static int replacementTitle = R.string.imgly_tool_title_frame_replacement;
}
