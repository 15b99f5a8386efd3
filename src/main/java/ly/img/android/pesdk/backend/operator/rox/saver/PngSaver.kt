/*
 * Writes the cropped image as a single PNG in one chunk. startExport sizes the viewport from the
 * crop area, capped at ChunkTexture.maxSize per side, and opens a stream for the output URI.
 * processChunk waits until the crop tile is available and draws it through ColorShiftProgram into
 * prepareTexture. It then reads the pixels into a bitmap and compresses that bitmap to the stream.
 * The texture and program are SetupInit delegates, so they are created on the GL thread.
 */
package ly.img.android.pesdk.backend.operator.rox.saver

import android.graphics.Bitmap
import android.opengl.GLES20
import geometry.MultiRect
import java.io.OutputStream
import kotlin.math.roundToInt
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import programs.ColorShiftProgram
import streams.UriOutputStreams
import textures.ChunkTexture
import textures.GlTexture

open class PngSaver(saveOperation: RoxSaveOperation)
    : AbstractRoxSaver(saveOperation = saveOperation) {

    /**
     * Lazy, so the state models are fetched on first use rather than during construction.
     */
    private val showState by lazy { stateHandler.getStateModel(EditorShowState::class.java) }
    private val transformSettings by lazy { stateHandler.getStateModel(TransformSettings::class.java) }
    private val saveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }

    private val prepareTexture by SetupInit(true) { GlTexture().apply {
        setFilter(GLES20.GL_NEAREST)
    } }
    private val colorShiftGlProgram by SetupInit(true) { ColorShiftProgram() }
    /**
     * Set in startExport and zero until then.
     */
    private var viewportWidth: Int = 0
    private var viewportHeight: Int = 0

    /**
     * Stays null when there is no output URI, so nothing is written.
     */
    private var outputStream: OutputStream? = null

    override fun startChunkBench() {

    }

    override fun processChunk(step: Int): ChunkResult {
        val cropArea = transformSettings.getCachedCropRect(MultiRect.obtain())
        // Requests the whole crop area at scale 1.
        val glTexture = requestTile(cropArea)
        cropArea.recycle()

        if (glTexture != null) {
            updatePreviewTexture(glTexture)
        } else {
            // No tile yet, so the base loop retries this step until its deadline.
            return ChunkResult.INIT_PHASE
        }

        var drawn = false
        prepareTexture.apply {
            setSize(viewportWidth, viewportHeight)
            try {
                activate(true, 0)
                colorShiftGlProgram.use()
                colorShiftGlProgram.setSourceTexture(glTexture)
                colorShiftGlProgram.blitToViewPort()
                drawn = true
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                deactivate()
            }
        }
        // Undrawn pixels are not written.
        if (!drawn) {
            outputStream?.close()
            outputStream = null
        }
        // use closes the stream after writing, so the file is complete after this one chunk.
        outputStream?.use {
            val pixels = prepareTexture.readPixels().pixels
            val bitmap = Bitmap.createBitmap(pixels, viewportWidth, viewportHeight, Bitmap.Config.ARGB_8888)
            compress(bitmap, it)
            bitmap.recycle()
        }


        // Reports DONE once a tile was obtained, whether or not drawing succeeded.
        return ChunkResult.DONE
    }

    override fun interruptChunkBench() {

    }

    override fun startExport() {
        val targetArea = showState.applyCropTransform(MultiRect.obtain())
        // Each side is capped separately: a 5000 x 3000 crop with a cap of 4096 gives a 4096 x
        // 3000 viewport.
        val cornerCrop = MultiRect.obtain(0f, 0f, targetArea.width.coerceAtMost(ChunkTexture.maxSize.toFloat()), targetArea.height.coerceAtMost(ChunkTexture.maxSize.toFloat()))
        viewportWidth = cornerCrop.width.roundToInt()
        viewportHeight = cornerCrop.height.roundToInt()
        cornerCrop.recycle()
        targetArea.recycle()

        // Without a URI the export still runs but writes nothing.
        val outputUri = saveState.outputUri ?: return
        outputStream = UriOutputStreams.open(outputUri)
    }

    override fun finishingExport() {
        // The stream was already closed by use in processChunk, so only the reference is cleared.
        outputStream = null
    }

    /** Writes the finished image; PNG is lossless, so Android ignores the quality value. */
    protected open fun compress(bitmap: Bitmap, out: OutputStream) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
    }
}
