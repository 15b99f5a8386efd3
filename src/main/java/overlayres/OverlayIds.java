package overlayres;

/**
 * View ids of the overlay tool panel.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class OverlayIds {
    public static int imgly_panel_overlay = R.id.imgly_panel_overlay;
    public static int slider_seek_options = R.id.imgly_slider_seek_options;
    public static int option_list_image_blend_mode = R.id.imgly_option_list_image_blend_mode;
}
