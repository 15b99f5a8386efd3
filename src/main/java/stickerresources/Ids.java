package stickerresources;

/**
 * View ids of the sticker option tool panel.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class Ids {
    public static int seekBar = R.id.imgly_seek_slider;
    public static int quickOptionList = R.id.quickOptionList;
}
