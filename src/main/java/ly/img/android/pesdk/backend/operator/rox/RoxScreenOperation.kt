package ly.img.android.pesdk.backend.operator.rox

import app.request.OperationRequest
import app.request.Request
import delegates.PropertyDelegate
import geometry.MultiRect
import ly.img.android.opengl.canvas.GlLayerRect
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import programs.GlProgramShapeDraw
import textures.ChunkTexture

/**
 * The last operation of the preview chain: draws the cropped result, fitted and centred, into the
 * preview's render target (the stage). Without a preview view nothing is drawn, but the chain
 * before it is still rendered.
 */
class RoxScreenOperation : RoxGlOperation() {

    override val estimatedMemoryConsumptionFactor = 0f

    private val showState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
    private val transformSettings: TransformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }

    private val screenShape by PropertyDelegate { GlLayerRect() }
    private val drawToScreenProgram by PropertyDelegate { GlProgramShapeDraw() }

    override fun doOperation(requested: OperationRequest): ChunkTexture? {
        val stageWidth = showState.getWidth()
        val stageHeight = showState.getHeight()
        if (stageWidth <= 0 || stageHeight <= 0) {
            return null
        }

        val cropRect = transformSettings.getCachedCropRect(MultiRect.obtain())
        // Without a loaded source (not yet, or a broken one) there is no crop and nothing to show.
        if (cropRect.isEmpty) {
            cropRect.recycle()
            return null
        }
        val stageRect = MultiRect.obtain(0, 0, stageWidth, stageHeight)
        val screenRect = MultiRect.generateCenteredRect(
            cropRect.width.toDouble(), cropRect.height.toDouble(),
            stageWidth.toDouble(), stageHeight.toDouble()
        )

        // The crop is rendered at the size it has on the screen.
        val sourceRequest = Request.obtain(requested)
        sourceRequest.applyRegion(cropRect)
        transformSettings.transformation.also { sourceRequest.withTransformation(it) }.recycle()
        sourceRequest.applyScale(if (screenRect.width > 0f) cropRect.width / screenRect.width else 1f)
        val texture = requestSourceAsTextureOrNull(sourceRequest)
        sourceRequest.recycle()

        // Without a preview the source is still requested, so a headless export's save step runs.
        if (texture != null && showState.getPreviewView() != null) {
            screenShape.setShape(screenRect, null, stageRect)
            drawToScreenProgram.setTexture(texture)
            screenShape.enable(drawToScreenProgram)
            screenShape.draw()
            screenShape.disable()
        }

        screenRect.recycle()
        stageRect.recycle()
        cropRect.recycle()
        return texture
    }
}
