package baseres;

/**
 * View ids of the overlay tool panel.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class LayoutIds {
    public static int option_list_image_overlay = R.id.imgly_option_list_image_overlay;
}
