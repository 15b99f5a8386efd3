package stringresources;

/**
 * Titles of the sticker options.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class StringIds {
    public static int sticker_category_personal = R.string.imgly_sticker_category_personal;
    public static int sticker_option_add = R.string.imgly_sticker_option_add;
    public static int sticker_option_delete = R.string.imgly_sticker_option_delete;
    public static int sticker_option_flip = R.string.imgly_sticker_option_flip;
    public static int sticker_option_to_front = R.string.imgly_sticker_option_to_front;
    /** The title of option 15, the sticker's background removal. */
    public static int sticker_option_color = R.string.imgly_sticker_option_remove_background;
}
