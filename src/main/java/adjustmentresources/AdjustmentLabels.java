/*
 * Holds the string resource ids for the adjustment tool's item titles and its reset label, as
 * mutable static ints. A field is read when it is used, so an app that reassigns one changes only
 * the lookups made after that.
 */
package adjustmentresources;

/**
 * Titles of the adjustment items.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class AdjustmentLabels {
    /**
     * Reset is the only shared label here, from the imgly_label_ group. Every other field is the
     * title of one adjustment item.
     */
    public static int reset = R.string.imgly_label_reset;
    public static int blacks = R.string.imgly_adjustment_title_blacks;
    public static int brightness = R.string.imgly_adjustment_title_brightness;
    public static int clarity = R.string.imgly_adjustment_title_clarity;
    public static int contrast = R.string.imgly_adjustment_title_contrast;
    public static int exposure = R.string.imgly_adjustment_title_exposure;
    public static int gamma = R.string.imgly_adjustment_title_gamma;
    public static int highlights = R.string.imgly_adjustment_title_highlights;
    public static int saturation = R.string.imgly_adjustment_title_saturation;
    public static int shadows = R.string.imgly_adjustment_title_shadows;
    public static int sharpness = R.string.imgly_adjustment_title_sharpness;
    public static int temperature = R.string.imgly_adjustment_title_temperature;
    public static int whites = R.string.imgly_adjustment_title_whites;
}
