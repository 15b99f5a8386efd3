package overlays;

/**
 * Drawables of the overlays (OverlayAssetRegistrar).
 * <p>
 * Fields are not final, so an app can point them at its own resources.
 */
public abstract class OverlayImages {
    public static int GOLDEN = R.drawable.imgly_overlay_golden;
    public static int LIGHTLEAK1 = R.drawable.imgly_overlay_lightleak1;
    public static int RAIN = R.drawable.imgly_overlay_rain;
    public static int MOSAIC = R.drawable.imgly_overlay_mosaic;
    public static int PAPER = R.drawable.imgly_overlay_paper;
    public static int VINTAGE = R.drawable.imgly_overlay_vintage;
}
