package el;

/**
 * Titles of the redo and undo option items. Despite the class name these are string ids.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class ColorIds {
    public static int a = R.string.imgly_label_redo;
    public static int b = R.string.imgly_label_undo;
}
