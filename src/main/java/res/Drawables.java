package res;

/**
 * Drawable ids of the audio lists.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class Drawables {
    public static int fallbackArtwork = R.drawable.imgly_icon_music;
}
