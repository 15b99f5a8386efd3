package ly.img.android.pesdk.backend.operator.rox;

/**
 * Event table of {@link RoxAdjustOperation}: the operation renders again when the colour adjustments change.
 */
public class RoxAdjustOperationCalls extends RoxOperationCalls {
    public RoxAdjustOperationCalls() {
        super("ColorAdjustmentSettings.BLACKS", "ColorAdjustmentSettings.BRIGHTNESS", "ColorAdjustmentSettings.CONTRAST", "ColorAdjustmentSettings.EXPOSURE", "ColorAdjustmentSettings.GAMMA", "ColorAdjustmentSettings.HIGHLIGHT", "ColorAdjustmentSettings.SATURATION", "ColorAdjustmentSettings.SHADOW", "ColorAdjustmentSettings.TEMPERATURE", "ColorAdjustmentSettings.WHITES");
    }
}
