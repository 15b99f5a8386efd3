package ly.img.android.pesdk.backend.operator.rox;

/**
 * Event table of {@link RoxLayerCombineOperation}: the operation renders again when the layer list changes or a layer asks for a redraw.
 */
public class RoxLayerCombineOperationCalls extends RoxOperationCalls {
    public RoxLayerCombineOperationCalls() {
        super("LayerListSettings.LAYER_LIST", "EditorShowState.PREVIEW_DIRTY");
    }
}
