package textdesignresources;

/**
 * Drawables of the text design invert toggle.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class ImageResIds {
    public static int ACTIVE_IMAGE = R.drawable.imgly_icon_invert_active;
    public static int INACTIVE_IMAGE = R.drawable.imgly_icon_invert_inactive;
}
