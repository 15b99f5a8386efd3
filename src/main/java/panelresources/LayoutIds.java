package panelresources;

/**
 * Item layouts of the tool, image option and colour items.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class LayoutIds {
    public static int TOOL = R.layout.imgly_list_item_tool;
    public static int IMAGE_OPTION = R.layout.imgly_list_item_image_option;
    public static int COLOR = R.layout.imgly_list_item_color;
    public static int COLOR_RATIO = R.layout.imgly_list_item_color_ratio;
}
