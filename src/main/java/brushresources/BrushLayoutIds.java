package brushresources;

/**
 * Layout and view ids of the brush tool panel.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class BrushLayoutIds {
    public static int brushToolPanel = R.layout.imgly_panel_tool_brush;
    public static int seekBar = R.id.imgly_seek_slider;
    public static int quickOptionList = R.id.quickOptionList;
    public static int optionList = R.id.optionList;
}
