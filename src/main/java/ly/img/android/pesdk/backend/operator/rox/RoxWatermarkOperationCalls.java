package ly.img.android.pesdk.backend.operator.rox;

/**
 * Event table of {@link RoxWatermarkOperation}: the operation renders again when the watermark changes.
 */
public class RoxWatermarkOperationCalls extends RoxOperationCalls {
    public RoxWatermarkOperationCalls() {
        super("WatermarkSettings.IMAGE", "WatermarkSettings.SIZE", "WatermarkSettings.INSET", "WatermarkSettings.ALIGNMENT");
    }
}
