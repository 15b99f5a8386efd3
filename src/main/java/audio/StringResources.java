package audio;

/**
 * Title of the audio tools.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class StringResources {
    public static int toolTitle = R.string.imgly_tool_title_audio;
}
