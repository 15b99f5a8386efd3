package ly.img.android.pesdk.backend.operator.rox;

/**
 * Event table of {@link RoxScreenOperation}: the operation renders again when the stage or its transformation change.
 */
public class RoxScreenOperationCalls extends RoxOperationCalls {
    public RoxScreenOperationCalls() {
        super("EditorShowState.CHANGE_SIZE", "EditorShowState.TRANSFORMATION", "EditorShowState.PREVIEW_DIRTY", "TransformSettings.CROP_RECT");
    }
}
