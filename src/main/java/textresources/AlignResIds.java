package textresources;

/**
 * Drawables of the text alignment items and of the font tool item.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class AlignResIds {
    public static int ALIGN_LEFT = R.drawable.imgly_icon_align_left;
    public static int ALIGN_CENTER = R.drawable.imgly_icon_align_center;
    public static int ALIGN_RIGHT = R.drawable.imgly_icon_align_right;
    public static int ALIGN_ICON = R.drawable.imgly_icon_font;
}
