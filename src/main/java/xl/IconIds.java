package xl;

/**
 * Drawables of the sticker adjustment option items.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class IconIds {
    public static int a = R.drawable.imgly_icon_brightness;
    public static int b = R.drawable.imgly_icon_contrast;
    public static int c = R.drawable.imgly_icon_saturation;
}
