package stickerresources;

/**
 * Item layout of the sticker items.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class StickerLayoutIds {
    public static int stickerItem = R.layout.imgly_list_item_sticker;
}
