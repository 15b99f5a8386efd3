package frameres;

/**
 * Layouts of the frame option tool panel and the frame replacement tool panel.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class FrameLayoutIds {
    public static int frameOptionToolPanel = R.layout.imgly_panel_tool_frame_options;
    public static int frameToolPanel = R.layout.imgly_panel_tool_option_list;
}
