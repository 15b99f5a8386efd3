package stickerresources;

/**
 * Titles of the sticker option items of the sdk config.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class StringIds {
    public static int add = R.string.imgly_sticker_option_add;
    public static int delete = R.string.imgly_sticker_option_delete;
    public static int flip = R.string.imgly_sticker_option_flip;
    public static int bringToFront = R.string.imgly_sticker_option_to_front;
    public static int removeBackground = R.string.imgly_sticker_option_remove_background;
}
