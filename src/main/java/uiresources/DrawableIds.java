/*
 * Holds the drawable resource ids of the tool items and config items as static fields. Several
 * fields start at the same drawable: four point at the delete icon, and two each at play/pause,
 * undo, redo and to-front. Each field is separate, so assigning one leaves its aliases on the
 * default drawable.
 */
package uiresources;

/**
 * Drawables of the tool items and of the sdk config items.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class DrawableIds {
    public static int toolIcon0 = R.drawable.imgly_icon_confirm;
    public static int toolIcon1 = R.drawable.imgly_icon_text;
    public static int toolIcon6 = R.drawable.imgly_icon_hide;
    public static int toolIcon7 = R.drawable.imgly_icon_show;
    public static int toolIcon9 = R.drawable.imgly_icon_delete;
    public static int toolIcon10 = R.drawable.imgly_icon_vertical_flip;
    public static int toolIconDefault = R.drawable.imgly_icon_option_default;
    public static int reset = R.drawable.imgly_icon_reset;
    /**
     * delete, deleteIcon, toolIcon9 and imgly_icon_delete share one drawable. To swap that icon
     * everywhere, an app must assign each of these fields.
     */
    public static int delete = R.drawable.imgly_icon_delete;
    public static int deleteIcon = R.drawable.imgly_icon_delete;
    public static int playPauseOption = R.drawable.imgly_icon_play_pause_option;
    public static int playPauseIcon = R.drawable.imgly_icon_play_pause_option;
    public static int hardnessIcon = R.drawable.imgly_icon_hardness;
    public static int toFrontIcon = R.drawable.imgly_icon_to_front;
    public static int undoIcon = R.drawable.imgly_icon_undo;
    public static int redoIcon = R.drawable.imgly_icon_redo;
    /**
     * undo and redo repeat undoIcon and redoIcon. Each pair must be reassigned together to stay in
     * sync.
     */
    public static int undo = R.drawable.imgly_icon_undo;
    public static int redo = R.drawable.imgly_icon_redo;
    public static int removeBackground = R.drawable.imgly_icon_remove_background;
    public static int imgly_icon_add = R.drawable.imgly_icon_add;
    public static int imgly_icon_delete = R.drawable.imgly_icon_delete;
    public static int imgly_icon_horizontal_flip = R.drawable.imgly_icon_horizontal_flip;
    public static int imgly_icon_to_front = R.drawable.imgly_icon_to_front;
}
