package uiresources;

/**
 * Item layouts of the list items.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class LayoutIds2 {
    public static int defaultItem = R.layout.imgly_list_item_default;
    public static int folderItem = R.layout.imgly_list_item_folder;
    public static int optionItem = R.layout.imgly_list_item_icon_option;
    public static int toolItem = R.layout.imgly_list_item_tool_small;
}
