package xl;

/**
 * Titles of the sticker option items, by option value.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class StringIds {
    public static int a = R.string.imgly_sticker_option_add;
    public static int b = R.string.imgly_sticker_option_brightness;
    public static int c = R.string.imgly_sticker_option_delete;
    public static int d = R.string.imgly_sticker_option_color;
    public static int e = R.string.imgly_sticker_option_contrast;
    public static int f = R.string.imgly_sticker_option_confirm;
    public static int g = R.string.imgly_label_duration;
    public static int h = R.string.imgly_sticker_option_flip_horizontal;
    public static int i = R.string.imgly_sticker_option_flip_vertical;
    public static int j = R.string.imgly_sticker_option_opacity;
    public static int l = R.string.imgly_sticker_option_replace;
    public static int m = R.string.imgly_sticker_option_saturation;
    public static int n = R.string.imgly_sticker_option_rotate;
}
