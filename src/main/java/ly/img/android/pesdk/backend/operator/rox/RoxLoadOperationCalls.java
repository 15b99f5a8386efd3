package ly.img.android.pesdk.backend.operator.rox;

/**
 * Event table of {@link RoxLoadOperation}: the operation renders again when the source changes.
 */
public class RoxLoadOperationCalls extends RoxOperationCalls {
    public RoxLoadOperationCalls() {
        super("LoadState.SOURCE_INFO", "LoadState.IS_READY");
    }
}
