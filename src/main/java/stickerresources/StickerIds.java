package stickerresources;

/**
 * View ids of the sticker tool panel.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class StickerIds {
    public static int stickerList = R.id.imgly_sticker_list;
    public static int expandView = R.id.imgly_sticker_expand_view;
    public static int fragmentContainer = R.id.imgly_sticker_fragment_container;
}
