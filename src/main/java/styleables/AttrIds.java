package styleables;

/**
 * Styleable of CropAspectView and CropMaskView. The colour attributes take colour resource
 * references.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class AttrIds {
    public static int[] cropAspectView = R.styleable.CropAspectView;
    public static int cropAspectViewStrokeColor = R.styleable.CropAspectView_imgly_crop_aspect_stroke_color;
    public static int cropAspectViewFillColor = R.styleable.CropAspectView_imgly_crop_aspect_fill_color;
}
