package uires;

/**
 * Title of the audio quick option items. Despite the class name this is a string id.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class ColorIds {
    public static int audio_item_color = R.string.imgly_audio_item_color;
}
