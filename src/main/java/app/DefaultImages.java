package app;

/**
 * Built-in drawable ids used when no other image is at hand.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class DefaultImages {
    public static int placeholder = R.drawable.imgly_placeholder;
    public static int overlayNone = R.drawable.imgly_overlay_none;
    public static int fallbackDrawable = R.drawable.imgly_fallback_drawable;
    public static int DEFAULT_IMAGE = R.drawable.imgly_default_image;
}
