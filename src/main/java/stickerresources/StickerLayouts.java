package stickerresources;

/**
 * Layout of the sticker tool panel.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class StickerLayouts {
    public static int toolPanel = R.layout.imgly_panel_tool_sticker;
}
