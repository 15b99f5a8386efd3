package theme;

/**
 * UI colour resources. Read as a colour resource id; resolve it with the context theme before
 * drawing.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class UiColors {
    public static int primary = R.color.imgly_color_primary;
}
