package overlayres;

/**
 * Layout of the overlay tool panel.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class OverlayLayouts {
    public static int overlay_tool_panel = R.layout.imgly_overlay_tool_panel;
}
