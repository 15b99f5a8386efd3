package resources;

/**
 * Drawables of the text, sticker and sprite duration option items.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class DrawableIds {
    public static int quickToggleIcon = R.drawable.imgly_icon_duplicate;
    public static int quickActionIcon = R.drawable.imgly_icon_undo;
    public static int quickActionAltIcon = R.drawable.imgly_icon_redo;
    public static int imgly_icon_color = R.drawable.imgly_icon_color;
    public static int imgly_icon_add = R.drawable.imgly_icon_add;
    public static int imgly_icon_delete = R.drawable.imgly_icon_delete;
    public static int imgly_icon_horizontal_flip = R.drawable.imgly_icon_horizontal_flip;
    public static int imgly_icon_to_front = R.drawable.imgly_icon_to_front;
    public static int imgly_icon_send_backward = R.drawable.imgly_icon_send_backward;
    public static int imgly_icon_bring_forward = R.drawable.imgly_icon_bring_forward;
    public static int icon_play_pause_option = R.drawable.imgly_icon_play_pause_option;
    public static int icon_undo = R.drawable.imgly_icon_undo;
    public static int icon_redo = R.drawable.imgly_icon_redo;
    public static int less = R.drawable.imgly_icon_undo;
    public static int plus = R.drawable.imgly_icon_redo;
}
