package textdesignui;

/**
 * Layout of the legacy text design tool panel.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class TextLayoutIds {
    public static int obviLixToolPanel = R.layout.imgly_panel_tool_text_design;
}
