package adjustmentres;

/**
 * Layout of the adjustment tool panel.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class LayoutIds {
    public static int adjustmentPanel = R.layout.imgly_panel_tool_adjustment;
}
