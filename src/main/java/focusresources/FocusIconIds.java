package focusresources;

/**
 * Drawables of the focus items.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class FocusIconIds {
    public static int noFocus = R.drawable.imgly_icon_focus_off;
    public static int radial = R.drawable.imgly_icon_focus_radial;
    public static int mirrored = R.drawable.imgly_icon_focus_mirrored;
    public static int linear = R.drawable.imgly_icon_focus_linear;
    public static int gaussian = R.drawable.imgly_icon_focus_gaussian;
}
