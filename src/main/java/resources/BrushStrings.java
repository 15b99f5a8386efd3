package resources;

/**
 * Strings of the brush layer.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class BrushStrings {
    public static int brushNotReady = R.string.imgly_brush_not_ready;
}
