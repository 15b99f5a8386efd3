package fontresources;

/**
 * Item layouts of the font items.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class FontLayoutIds {
    public static int fontItem = R.layout.imgly_list_item_font;
    public static int fontPreviewItem = R.layout.imgly_list_item_font_preview;
}
