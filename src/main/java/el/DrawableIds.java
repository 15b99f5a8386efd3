package el;

/**
 * Drawables of the option items, by option value.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class DrawableIds {
    public static int e = R.drawable.imgly_icon_color;
    public static int n = R.drawable.imgly_icon_horizontal_flip;
    public static int o = R.drawable.imgly_icon_vertical_flip;
    public static int E = R.drawable.imgly_icon_rotate;
    public static int F = R.drawable.imgly_icon_delete;
    public static int f = R.drawable.imgly_icon_confirm;
    public static int p = R.drawable.imgly_icon_opacity;
    public static int B = R.drawable.imgly_icon_replace;
    public static int s = R.drawable.imgly_icon_duration;
    public static int t = R.drawable.imgly_icon_sticker_color_first;
    public static int u = R.drawable.imgly_icon_sticker_color_second;
    public static int j = R.drawable.imgly_icon_add;
}
