package focusresources;

/**
 * Titles of the focus items.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class FocusNameIds {
    public static int noFocus = R.string.imgly_focus_title_none;
    public static int radial = R.string.imgly_focus_title_radial;
    public static int mirrored = R.string.imgly_focus_title_mirrored;
    public static int linear = R.string.imgly_focus_title_linear;
    public static int gaussian = R.string.imgly_focus_title_gaussian;
}
