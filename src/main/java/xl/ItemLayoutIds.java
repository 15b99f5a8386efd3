package xl;

/**
 * Item layouts of the category and add-sticker items.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class ItemLayoutIds {
    public static int b = R.layout.imgly_list_item_category;
    public static int c = R.layout.imgly_list_item_add_personal_sticker;
}
