package transform;

/**
 * Layout of the transform tool panel.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class CropLayoutIds {
    public static int transformPanel = R.layout.imgly_panel_tool_transform;
}
