package ly.img.android.pesdk.backend.operator.rox;

/**
 * Event table of {@link RoxClarityOperation}: the operation renders again when the clarity changes.
 */
public class RoxClarityOperationCalls extends RoxOperationCalls {
    public RoxClarityOperationCalls() {
        super("ColorAdjustmentSettings.CLARITY");
    }
}
