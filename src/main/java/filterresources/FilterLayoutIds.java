package filterresources;

/**
 * Item layouts of the filter items.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class FilterLayoutIds {
    public static int FILTER = R.layout.imgly_list_item_filter;
    public static int FILTER_FOLDER_SUBITEM = R.layout.imgly_list_item_filter_folder_subitem;
}
