package ly.img.android.pesdk.backend.operator.rox;

/**
 * Event table of {@link RoxCropMaskOperation}: the operation renders again when the crop or its aspect change.
 */
public class RoxCropMaskOperationCalls extends RoxOperationCalls {
    public RoxCropMaskOperationCalls() {
        super("TransformSettings.ASPECT", "TransformSettings.CROP_RECT");
    }
}
