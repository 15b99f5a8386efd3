package stickers;

/**
 * Drawables of the animated stickers (StickerAssetRegistrar).
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class StickerImages {
    public static int CAMERA = R.drawable.imgly_sticker_animated_camera;
    public static int CLOUDS = R.drawable.imgly_sticker_animated_clouds;
    public static int COFFEE = R.drawable.imgly_sticker_animated_coffee;
    public static int FIRE = R.drawable.imgly_sticker_animated_fire;
    public static int FLOWER = R.drawable.imgly_sticker_animated_flower;
    public static int GIFT = R.drawable.imgly_sticker_animated_gift;
    public static int HEART = R.drawable.imgly_sticker_animated_heart;
    public static int MOVIE_CLAP = R.drawable.imgly_sticker_animated_movie_clap;
    public static int RAINBOW = R.drawable.imgly_sticker_animated_rainbow;
    public static int STARS = R.drawable.imgly_sticker_animated_stars;
    public static int SUN = R.drawable.imgly_sticker_animated_sun;
    public static int THUMBS_UP = R.drawable.imgly_sticker_animated_thumbs_up;
}
