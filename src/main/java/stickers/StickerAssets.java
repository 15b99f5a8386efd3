package stickers;

/**
 * Drawables of the smart stickers.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class StickerAssets {
    public static int boxImage = R.drawable.imgly_sticker_box;
    public static int blackLeftWeatherImage = R.drawable.imgly_sticker_weather_black_left;
    public static int blackTopWeatherImage = R.drawable.imgly_sticker_weather_black_top;
    public static int whiteLeftWeatherImage = R.drawable.imgly_sticker_weather_white_left;
    public static int whiteTopWeatherImage = R.drawable.imgly_sticker_weather_white_top;
}
