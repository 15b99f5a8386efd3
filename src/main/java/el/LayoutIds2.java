package el;

/**
 * Item layout of the option items.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class LayoutIds2 {
    public static int f = R.layout.imgly_list_item_option;
}
