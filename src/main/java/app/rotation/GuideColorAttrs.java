package app.rotation;

/**
 * Theme attributes of the rotation snap guide colours.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class GuideColorAttrs {
    public static int centerLine = R.attr.imgly_guide_center_line_color;
    public static int rotationLine = R.attr.imgly_guide_rotation_line_color;
    public static int spriteRect = R.attr.imgly_guide_sprite_rect_color;
}
