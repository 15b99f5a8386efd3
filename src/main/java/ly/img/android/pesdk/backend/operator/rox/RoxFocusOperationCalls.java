package ly.img.android.pesdk.backend.operator.rox;

/**
 * Event table of {@link RoxFocusOperation}: the operation renders again when the focus changes.
 */
public class RoxFocusOperationCalls extends RoxOperationCalls {
    public RoxFocusOperationCalls() {
        super("FocusSettings.GRADIENT_RADIUS", "FocusSettings.INTENSITY", "FocusSettings.MODE", "FocusSettings.POSITION");
    }
}
