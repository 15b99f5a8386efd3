package core;

/**
 * Colour resource ids. Fields are not final, so an app can point them at its own colours.
 */
public abstract class ColorResources {
    /**
     * Colour of the crop ratios that are created without one (CropRatioConfig).
     */
    public static int defaultCropRatioColor = R.color.imgly_crop_ratio_default_color;
}
