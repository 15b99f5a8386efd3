package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import android.opengl.GLES20
import geometry.MultiRect
import java.io.OutputStream
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.PhotoEditorSaveSettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import programs.ColorShiftProgram
import streams.UriOutputStreams
import textures.ChunkTexture
import textures.GlTexture

/**
 * Writes the cropped image as a JPEG of [PhotoEditorSaveSettings.jpegQuality] to the output of
 * the export.
 */
class RoxSaverJPEG(saveOperation: RoxSaveOperation)
    : AbstractRoxSaver(saveOperation = saveOperation) {

    private val showState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
    private val transformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }
    private val saveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
    private val saveSettings by lazy { stateHandler.getStateModel(PhotoEditorSaveSettings::class.java) }

    private val prepareTexture by SetupInit(true) { GlTexture().apply {
        setFilter(GLES20.GL_NEAREST)
    } }
    private val colorShiftGlProgram by SetupInit(true) { ColorShiftProgram() }
    private var viewportWidth: Int = 0
    private var viewportHeight: Int = 0

    private var outputStream: OutputStream? = null

    override fun startChunkBench() {

    }

    override fun processChunk(step: Int): ChunkResult {
        val cropArea = transformSettings.getCachedCropRect(MultiRect.obtain())
        val glTexture = requestTile(cropArea)
        cropArea.recycle()

        if (glTexture != null) {
            updatePreviewTexture(glTexture)
        } else {
            // The source tile is not ready yet, so this is retried.
            return ChunkResult.INIT_PHASE
        }

        prepareTexture.apply {
            setSize(viewportWidth, viewportHeight)
            try {
                activate(true, 0)
                colorShiftGlProgram.use()
                colorShiftGlProgram.setSourceTexture(glTexture)
                colorShiftGlProgram.blitToViewPort()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                deactivate()
            }
        }
        outputStream?.use {
            val pixels = prepareTexture.readPixels().pixels
            val bitmap = Bitmap.createBitmap(pixels, viewportWidth, viewportHeight, Bitmap.Config.ARGB_8888)
            bitmap.compress(Bitmap.CompressFormat.JPEG, saveSettings.jpegQuality.coerceIn(0, 100), it)
            bitmap.recycle()
        }

        return ChunkResult.DONE
    }

    override fun interruptChunkBench() {

    }

    override fun startExport() {
        val targetArea = showState.applyCropTransform(MultiRect.obtain())
        // Each side of the crop is capped at ChunkTexture.maxSize.
        val cornerCrop = MultiRect.obtain(0f, 0f, targetArea.width.coerceAtMost(ChunkTexture.maxSize.toFloat()), targetArea.height.coerceAtMost(ChunkTexture.maxSize.toFloat()))
        viewportWidth = cornerCrop.width.roundToInt()
        viewportHeight = cornerCrop.height.roundToInt()
        cornerCrop.recycle()
        targetArea.recycle()

        val outputUri = saveState.outputUri ?: return
        outputStream = UriOutputStreams.open(outputUri)
    }

    override fun finishingExport() {
        outputStream = null
    }
}
