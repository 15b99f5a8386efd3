package ly.img.android.pesdk.backend.operator.rox;

/**
 * Event table of {@link RoxSharpnessOperation}: the operation renders again when the sharpness changes.
 */
public class RoxSharpnessOperationCalls extends RoxOperationCalls {
    public RoxSharpnessOperationCalls() {
        super("ColorAdjustmentSettings.SHARPNESS");
    }
}
