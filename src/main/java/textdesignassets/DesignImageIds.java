package textdesignassets;

/**
 * Drawables that the text designs place next to their text.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class DesignImageIds {
    public static int imgly_text_design_image_first = R.drawable.imgly_text_design_image_first;
    public static int imgly_text_design_image_second = R.drawable.imgly_text_design_image_second;
    public static int imgly_text_design_image_third = R.drawable.imgly_text_design_image_third;
}
