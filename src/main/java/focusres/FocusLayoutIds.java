package focusres;

/**
 * Layout of the focus tool panel.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class FocusLayoutIds {
    public static int focusToolPanel = R.layout.imgly_panel_tool_focus;
}
