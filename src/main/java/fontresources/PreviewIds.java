package fontresources;

/**
 * View ids looked up by the font view holders.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class PreviewIds {
    public static int TEXT_VIEW = R.id.imgly_item_text;
    public static int LABEL_VIEW = R.id.imgly_item_label;
    public static int CONTENT_HOLDER = R.id.imgly_item_content_holder;
}
