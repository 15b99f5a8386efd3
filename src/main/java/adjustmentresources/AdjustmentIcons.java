package adjustmentresources;

/**
 * Drawables of the adjustment items.
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class AdjustmentIcons {
    public static int blacks = R.drawable.imgly_icon_option_blacks;
    public static int brightness = R.drawable.imgly_icon_option_brightness;
    public static int clarity = R.drawable.imgly_icon_option_clarity;
    public static int contrast = R.drawable.imgly_icon_option_contrast;
    public static int exposure = R.drawable.imgly_icon_option_exposure;
    public static int gamma = R.drawable.imgly_icon_option_gamma;
    public static int highlights = R.drawable.imgly_icon_option_highlights;
    public static int saturation = R.drawable.imgly_icon_option_saturation;
    public static int shadows = R.drawable.imgly_icon_option_shadows;
    public static int sharpness = R.drawable.imgly_icon_option_sharpness;
    public static int temperature = R.drawable.imgly_icon_option_temperature;
    public static int whites = R.drawable.imgly_icon_option_whites;
}
