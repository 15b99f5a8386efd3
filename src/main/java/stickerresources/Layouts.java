package stickerresources;

/**
 * Layout of the sticker option tool panel.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class Layouts {
    public static int stickerOptionPanel = R.layout.imgly_panel_tool_sticker_options;
}
