package brushresources;

/**
 * Titles of the brush option items. Despite the class name these are string ids.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class ImageResourceIds {
    public static int fillHardness = R.string.imgly_brush_hardness;
    public static int size = R.string.imgly_brush_size;
    public static int delete = R.string.imgly_label_delete;
    public static int toFront = R.string.imgly_label_to_front;
}
