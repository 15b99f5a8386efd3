package uiresources;

/**
 * View ids looked up by the list view holders, and the shared option list id.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class LayoutIds {
    public static int TEXT_VIEW = R.id.imgly_item_text;
    public static int IMAGE_VIEW = R.id.imgly_item_image;
    public static int CONTENT_HOLDER = R.id.imgly_item_content_holder;
    public static int COLOR_VIEW = R.id.imgly_item_color;
    public static int ITEM_OPTION_ICON = R.id.imgly_item_option_icon;
    public static int optionList = R.id.optionList;
}
