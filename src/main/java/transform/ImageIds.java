package transform;

/**
 * Drawables of the transform tool panel.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class ImageIds {
    public static int flipIcon = R.drawable.imgly_icon_flip;
    public static int rotateIcon = R.drawable.imgly_icon_rotate;
}
