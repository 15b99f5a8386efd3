package panelresources;

/**
 * Titles of the undo and redo items. Despite the class name these are string ids.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class ColorIds {
    public static int COLOR_SECONDARY = R.string.imgly_label_undo;
    public static int COLOR_PRIMARY = R.string.imgly_label_redo;
}
