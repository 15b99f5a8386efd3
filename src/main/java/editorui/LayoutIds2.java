package editorui;

/**
 * Layout of the menu tool panel.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class LayoutIds2 {
    public static int menuToolPanel = R.layout.imgly_panel_tool_menu;
}
