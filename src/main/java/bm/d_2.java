package bm;

/**
 * Title of the transform tool (TransformToolRegistrar).
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class d_2 {
    public static int d = R.string.imgly_tool_title_transform;
}
