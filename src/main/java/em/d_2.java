package em;

/**
 * Title of the video library tool (VideoLibraryToolRegistrar).
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class d_2 {
    public static int b = R.string.imgly_tool_title_video_library;
}
