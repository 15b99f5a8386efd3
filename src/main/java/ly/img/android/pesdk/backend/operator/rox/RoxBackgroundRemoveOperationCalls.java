package ly.img.android.pesdk.backend.operator.rox;

/**
 * Event table of {@link RoxBackgroundRemoveOperation}: the operation renders again when background removal is switched.
 */
public class RoxBackgroundRemoveOperationCalls extends RoxOperationCalls {
    public RoxBackgroundRemoveOperationCalls() {
        super("BackgroundRemovalSettings.REMOVE_BACKGROUND");
    }
}
