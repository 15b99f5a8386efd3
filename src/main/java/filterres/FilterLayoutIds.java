package filterres;

/**
 * Layout of the filter tool panel.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class FilterLayoutIds {
    public static int filterToolPanel = R.layout.imgly_panel_tool_filter;
}
