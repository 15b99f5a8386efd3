/*
 * An operation that drives an export one chunk per render pass while the editor is exporting, and
 * otherwise passes through the full-stage, non-preview source texture. On the first exporting pass
 * doOperation creates a saver, and on each pass it sets the saver's low-priority flag from the
 * shared static counters. It then runs one chunk of work and draws any returned texture into the
 * preview. Finally it either ends the export or flags itself dirty so another pass runs. The
 * companion counters are shared by all instances and are meant to be changed in acquire/release
 * pairs. After onRelease, the next pass tells the saver that its GL context was created again.
 */
package ly.img.android.pesdk.backend.operator.rox

import app.request.OperationRequest
import app.request.Request
import delegates.PropertyDelegate
import geometry.MultiRect
import java.util.concurrent.atomic.AtomicInteger
import ly.img.android.opengl.canvas.GlLayerRect
import programs.GlProgramShapeDraw
import textures.ChunkTexture
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.operator.rox.saver.AbstractRoxSaver
import ly.img.android.pesdk.backend.operator.rox.saver.PngSaver
import ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverJPEG
import ly.img.android.pesdk.utils.ThreadUtils

open class RoxSaveOperation : RoxGlOperation() {

    companion object {
        /**
         * Count of held low-priority requests, changed only by
         * acquireLowPriorityBackgroundEncoding and releaseLowPriorityBackgroundEncoding and read
         * when setting the saver's lowPriority flag.
         */
        private val instancedForceLowPriority = AtomicInteger(0)
        /**
         * Count of running background encodings; backgroundEncodingIsRunning reports true while it
         * is above zero, and it also gates lowPriority.
         */
        private val backgroundTaskCount = AtomicInteger(0)

        @JvmStatic
        fun acquireBackgroundEncoding() {
            backgroundTaskCount.incrementAndGet()
        }

        @JvmStatic
        fun acquireLowPriorityBackgroundEncoding() {
            instancedForceLowPriority.incrementAndGet()
        }

        @JvmStatic
        fun backgroundEncodingIsRunning(): Boolean {
            return backgroundTaskCount.get() > 0
        }

        @JvmStatic
        fun releaseBackgroundEncoding() {
            backgroundTaskCount.decrementAndGet()
        }

        @JvmStatic
        fun releaseLowPriorityBackgroundEncoding() {
            instancedForceLowPriority.decrementAndGet()
        }

    }
    // ============================================================================================
    private val loadState: LoadState by lazy { stateHandler.getStateModel(LoadState::class.java) }
    private val showState: EditorShowState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
    private val saveState: EditorSaveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
    private val saveSettings: SaveSettings by lazy { stateHandler.getStateModel(SaveSettings::class.java) }
    /**
     * Requests the same state model class as saveState; the export checks and onExportDone go
     * through this property, while the saver is stored on saveState.
     */
    private val editorSaveState: EditorSaveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
    // ============================================================================================
    private var contextLost = false
    // ============================================================================================
    private val screenShape by PropertyDelegate { GlLayerRect() }
    private val drawToScreenProgram by PropertyDelegate { GlProgramShapeDraw() }
    // ============================================================================================
    private var isStarted = false

    override fun doOperation(requested: OperationRequest): ChunkTexture? {
        if (contextLost) {
            contextLost = false
            saveState.saver?.onGlContextCreated()
        }

        if (editorSaveState.isExporting()) {
            if (!isStarted) {
                isStarted = true

                if (!isHeadlessRendered) {
                    ThreadUtils.beginExport()
                }

                initSaver()
            }

            val saver = saveState.saver
                    ?: throw RuntimeException("Export Saver lost")

            // True only if the editor is not resumed, a low-priority request is held and a
            // background encoding is counted. For example, a paused editor with both counters at 1
            // gives true, while a resumed editor always gives false.
            saver.lowPriority = (!showState.isResumed()
                    && instancedForceLowPriority.get() > 0
                    && backgroundTaskCount.get() > 0)

            val selectedTexture = saver.doAChunkOfWork()

            // The saver may return null, in which case nothing is drawn for this pass.
            selectedTexture?.let { showTextureInPreview(it) }

            if (saver.isFinished) {
                editorSaveState.onExportDone()

                if (isStarted) {
                    isStarted = false

                    if (!isHeadlessRendered) {
                        ThreadUtils.endExport()
                    }
                }

                // Cleared so that the next export builds a new saver in initSaver instead of
                // reusing a finished one.
                saveState.saver = null

            } else {
                // Schedules another render pass, which runs the next chunk of work.
                flagAsDirty()
            }

            // While exporting, no texture is passed on.
            return null
        } else {
            val sourceRequest = Request.obtain(requested)
            // Outside export, the source is requested at full quality over the whole stage, from
            // 0,0 to the stage width and height.
            sourceRequest.setPreviewMode(false)
            val region = MultiRect.obtain(0, 0, showState.getWidth(), showState.getHeight())
            sourceRequest.applyRegion(region)
            val texture = requestSourceAsTexture(sourceRequest)
            // The request is recycled once the texture has been obtained.
            sourceRequest.recycle()
            return texture
        }
    }


    /**
     * Draws the texture into the preview. Without a render rect, the region is
     * centered into the stage from the current crop rect.
     *
     * @param texture the texture which should be rendered
     */
    protected fun showTextureInPreview(texture: ChunkTexture, renderRect: MultiRect? = null) {
        // Without a preview view there is nothing to draw into.
        if (showState.getPreviewView() == null) {
            return /* If no context nothing can be displayed */
        }

        val stageRect = MultiRect.obtain(0, 0, showState.getWidth(), showState.getHeight())
        // A centered rect with the crop's width and height is fitted into the stage.
        if (renderRect == null) {
            val cropRect = showState.transformedCropRect
            val toRenderRect = MultiRect.generateCenteredRect(
                    cropRect.width.toDouble(), cropRect.height.toDouble(),
                    showState.getWidth().toDouble(), showState.getHeight().toDouble())
            screenShape.setShape(toRenderRect.normalize(), null, stageRect)
            toRenderRect.recycle()
            cropRect.recycle()
        } else {
            screenShape.setShape(renderRect, null, stageRect)
        }
        stageRect.recycle()

        // Binds the shape to the program, sets the texture and draws; disable afterwards unbinds
        // the shape.
        drawToScreenProgram.let {
            screenShape.enable(it)
            it.setTexture(texture)
            screenShape.draw()
        }

        screenShape.disable()
    }

    private fun initSaver() {
        if (saveState.saver == null) {
            // A saver is built only when none exists, so an export that is already running keeps
            // its saver.
            saveState.saver =
                // export and save a video file
                if (loadState.sourceState == LoadState.SourceState.VIDEO) {
                    try {
                        // The video saver is looked up by name and built with a constructor that
                        // takes this operation. Any exception, such as the class being absent,
                        // falls back to PngSaver.
                        Class.forName("ly.img.android.pesdk.backend.operator.rox.saver.RoxSaverVideo")
                                .getConstructor(RoxSaveOperation::class.java)
                                .newInstance(this) as AbstractRoxSaver
                    } catch (e: Exception) {
                        PngSaver(this)
                    }

                } else {
                    // export and save a image file from a static data source
                    when (editorSaveState.resolveExportType()) {
                        ExportFormat.IMAGE_JPEG -> RoxSaverJPEG(this)
                        ExportFormat.IMAGE_PNG -> PngSaver(this)
                        else -> throw RuntimeException("Can not save unknown format")
                    }
                }
        }
    }

    override fun glSetup(): Boolean {
        // No GL resources need preparing here, so setup always reports success.
        return true
    }

    override val estimatedMemoryConsumptionFactor = 0f

    override fun onRebound() {
        super.onRebound()
    }

    override fun onRelease() {
        super.onRelease()
        // On the next pass, the saver is told that the GL context was created again.
        contextLost = true
    }
}
