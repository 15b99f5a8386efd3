package uires;

/**
 * Drawables of the audio quick option items.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class DrawableIds {
    public static int imgly_icon_delete = R.drawable.imgly_icon_delete;
    public static int imgly_icon_play_pause_option = R.drawable.imgly_icon_play_pause_option;
}
