package textresources;

/**
 * Layout of the text option tool panel.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class Layouts {
    public static int textOptionToolPanel = R.layout.imgly_panel_tool_text_options;
}
