package textdesignresources;

/**
 * Item layout of the text design items.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class TextLayoutIds {
    public static int TEXT_DESIGN = R.layout.imgly_list_item_text_design;
}
