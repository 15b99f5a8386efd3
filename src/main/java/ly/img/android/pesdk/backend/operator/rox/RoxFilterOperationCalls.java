package ly.img.android.pesdk.backend.operator.rox;

/**
 * Event table of {@link RoxFilterOperation}: the operation renders again when the filter or its intensity change.
 */
public class RoxFilterOperationCalls extends RoxOperationCalls {
    public RoxFilterOperationCalls() {
        super("FilterSettings.FILTER", "FilterSettings.INTENSITY");
    }
}
