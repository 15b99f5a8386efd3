package transform;

/**
 * View ids of the transform tool panel.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class ViewIds {
    public static int angleSlider = R.id.imgly_transform_angle_slider;
    public static int flipButton = R.id.imgly_transform_flip_button;
    public static int rotateButton = R.id.imgly_transform_rotate_button;
}
