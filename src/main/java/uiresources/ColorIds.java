package uiresources;

/**
 * Titles used by the sdk config items. Despite the class name these are string ids.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class ColorIds {
    public static int quickOption = R.string.imgly_label_quick_option;
    public static int original = R.string.imgly_color_picker;
    public static int pause = R.string.imgly_label_play_pause;
    public static int colorRatio = R.string.imgly_color_picker;
}
