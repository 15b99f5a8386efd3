package resources;

/**
 * Layouts of the audio panels.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class LayoutResources {
    public static int audioOptionsPanel = R.layout.imgly_panel_tool_audio_options;
    public static int audioTrackItem = R.layout.imgly_list_item_audio_track;
    public static int audioGalleryPanel = R.layout.imgly_panel_tool_audio_gallery;
}
