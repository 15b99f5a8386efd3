/*
 * Runs selfie segmentation on a bitmap or a rendered scene texture and passes the resulting alpha
 * mask to maskCallback, with a flag saying whether the mask has enough opaque area. Both entry
 * points claim the busy flag, so only one request runs at a time. The flag is cleared after the
 * callback, on error, or when no input bitmap exists. Each input becomes an InputImage and is sent
 * to the segmenter, with the result handled either by task listeners or by blocking on
 * Tasks.await. The float mask is turned into bytes, optionally checked by CoverageChecker, and
 * copied into a reused ALPHA_8 bitmap.
 */
package app.mask.segment

import android.graphics.Bitmap
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Tasks
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.Segmentation
import com.google.mlkit.vision.segmentation.SegmentationMask
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.pesdk.backend.operator.rox.RoxBackgroundRemoveOperation
import textures.ChunkTexture

class BackgroundMaskProcessor(
    private val checkCoverage: Boolean = true,
    mode: ProcessingMode = ProcessingMode.SINGLE_IMAGE,
) {
    /**
     * frameCount is the value passed to setDetectorMode when the options are built.
     */
    enum class ProcessingMode(val frameCount: Int) {
        SINGLE_IMAGE(SelfieSegmenterOptions.SINGLE_IMAGE_MODE),
        STREAM(1),
    }

    /**
     * The bitmap passed here is reused for later results of the same size, so a caller that keeps
     * it must copy it. It runs before busy is cleared, so a new request started from inside the
     * callback is refused.
     */
    var maskCallback = fun(bitmap: android.graphics.Bitmap, enableMaskEffect: Boolean) = Unit
    val errorHandler: (Throwable) -> Unit = { it.printStackTrace() }
    private var textureBuffer: GlFrameBufferTexture? = null
    private var maskBitmap: android.graphics.Bitmap? = null
    private var rawMask: java.nio.ByteBuffer? = null
    private var outputBitmap: android.graphics.Bitmap? = null
    private val options = SelfieSegmenterOptions.Builder()
        .setDetectorMode(mode.frameCount)
        .enableRawSizeMask()
        .build()
    private val segmenter = Segmentation.getClient(options)
    private val coverageChecker = CoverageChecker()
    /**
     * Set by compareAndSet in the two segment methods and cleared only by applyMask, onError or
     * the null-input path in segmentFromScene.
     */
    private val busy = AtomicBoolean(false)
    /**
     * busy is cleared before errorHandler runs, so a later request is accepted even if the handler
     * throws.
     */
    private val onError: (Throwable) -> Unit = { exception ->
        busy.set(false)
        errorHandler(exception)
    }
    private val onResult: (SegmentationMask) -> Unit = { result ->
        applyMask(result, checkCoverage)
    }

    /**
     * input is called only after busy has been claimed, so a refused call never produces a bitmap.
     * The method returns false when a request is already running.
     */
    fun segmentBitmap(async: Boolean, input: () -> android.graphics.Bitmap): Boolean {
        if (!busy.compareAndSet(false, true)) {
            return false
        }
        val bitmap = input()
        processBitmap(bitmap, async)
        return true
    }

    fun segmentFromScene(async: Boolean, input: () -> ChunkTexture?): Boolean {
        if (!busy.compareAndSet(false, true)) {
            return false
        }
        // Loads the texture into the cached framebuffer texture, creating it on first use, then
        // renders it into a bitmap that reuses the previous one. Both are stored for the next
        // call. A null texture or a null bitmap gives null here.
        val outputBitmap = input()
            ?.let { (textureBuffer ?: GlFrameBufferTexture()).apply { load(it) } }
            ?.let { textureBuffer = it; it }
            ?.toBitmap(outputBitmap)
            ?.let { outputBitmap = it; it }
        // Nothing was produced, so busy is released here, because no result will ever clear it.
        if (outputBitmap == null) {
            busy.set(false)
            return false
        }
        processBitmap(outputBitmap, async)
        return true
    }

    fun release() {
        segmenter.close()
        textureBuffer?.releaseGlContext()
        textureBuffer = null
        outputBitmap?.recycle()
        outputBitmap = null
    }

    private fun applyMask(result: SegmentationMask, withCoverage: Boolean) {
        var rawMask = rawMask
        // The byte mask holds one byte per pixel, so it is reallocated whenever its capacity
        // differs from width*height.
        if (rawMask?.capacity()?.equals(result.width * result.height) != true) {
            rawMask = null
        }
        rawMask = rawMask ?: ByteBuffer.allocate(result.width * result.height).also { this.rawMask = it }

        rawMask!!.position(0)
        val buffer = result.buffer
        buffer.position(0)
        // Each confidence value is scaled to a byte. For example, 0.5 becomes 127.5, which rounds
        // to 128, and 1.0 becomes 255. Only values at or above about 0.998 round to 255, the value
        // isOpaque tests for.
        while (buffer.hasRemaining()) {
            val maskFloat = buffer.float
            val maskIntensity = (maskFloat * 255f).roundToInt().coerceAtMost(255)
            rawMask!!.put(maskIntensity.toByte())
        }

        // Minimum size of a connected opaque region, scaled to the 256x256 node grid
        val maskThreshold = (RoxBackgroundRemoveOperation.threshold * RoxBackgroundRemoveOperation.threshold * 256 * 256).roundToInt()
        // For example, a threshold of 0.1 gives 0.01*65536 = 655.36, which rounds to 655.
        val hasCoverage =
            if (withCoverage) {
                coverageChecker.hasCoverage(result.width, result.height, rawMask!!.array(), maskThreshold)
            } else true

        // A cached bitmap is reused only when its size matches. ALPHA_8 has one byte per pixel,
        // the same layout as rawMask.
        val outputMask = maskBitmap
            ?.takeIf { it.width.equals(result.width) && it.height.equals(result.height) }
            ?.also { maskBitmap = it }
            ?: Bitmap.createBitmap(result.width, result.height, Bitmap.Config.ALPHA_8)
                .also { maskBitmap = it }

        // The put loop left the position at the end, and copyPixelsFromBuffer reads from the
        // current position, so the buffer is rewound first.
        outputMask.copyPixelsFromBuffer(rawMask!!.position(0))
        maskCallback(outputMask, hasCoverage)
        busy.set(false)
    }

    private fun processBitmap(bitmap: android.graphics.Bitmap, async: Boolean) {
        InputImage.fromBitmap(bitmap, 0).also { processInput(it, async) }
    }

    private fun processInput(input: InputImage, async: Boolean) {
        val task = segmenter.process(input)

        // Without an executor, these listeners run on the main thread. The else branch blocks the
        // calling thread until the task ends, and any exception from the task or from the callback
        // goes to onError.
        if (async) {
            task
                .addOnSuccessListener(OnSuccessListener<SegmentationMask> { result ->
                    onResult(result)
                })
                .addOnFailureListener { exception ->
                    onError(exception)
                }
        } else
            try {
                onResult(Tasks.await(task))
            } catch (e: Exception) {
                onError(e)
            }
    }

    /**
     * Measures connected regions of fully opaque mask pixels, growing to the right and downwards,
     * and checks whether the largest one reaches a target size.
     */
    private class CoverageChecker {
        /**
         * One node per cell of a 256x256 grid, at index x + y*256, matching nodeAt.
         */
        private val nodes = Array(MAX_RANGE_SQUARED) { CoverageNode(it % MAX_RANGE, it / MAX_RANGE) }
        private var width = 0
        private var height = 0
        private lateinit var byteArray: ByteArray

        /**
         * All nodes are reset before any are computed, because computeSize keeps each value and
         * otherwise stale sizes from the previous mask would be returned.
         */
        fun hasCoverage(w: Int, h: Int, array: ByteArray, targetSize: Int): Boolean {
            width = w
            height = h
            byteArray = array
            nodes.forEach { it.reset() }
            nodes.forEach { it.computeSize() }
            return nodes.maxOf { it.size } >= targetSize
        }

        private fun nodeAt(x: Int, y: Int): CoverageNode? =
            if (x < width && y < height)
                nodes[x + (y * MAX_RANGE)]
            else
                null

        /**
         * Reads the mask with its real width as the row stride, while nodes are indexed with
         * MAX_RANGE.
         */
        private fun isOpaque(x: Int, y: Int): Boolean =
            byteArray[x + (y * width)] == 255.toByte()

        private inner class CoverageNode(private val posX: Int, private val posY: Int) {
            private var computed: Boolean = false
            var size = 0

            // The size is 1 plus the size of the right neighbour plus the size of the lower one,
            // each computed once per call. For a 2x2 opaque block, the bottom-right size is 1, the
            // top-right and bottom-left sizes are 2 each, and the top-left size is 1+2+2 = 5.
            fun computeSize(): Int {
                if (computed) return size
                computed = true
                return if (isOpaque(posX, posY)) {
                    size = 1
                    size = (nodeAt(posX + 1, posY)?.computeSize() ?: 0) + 1
                    size += nodeAt(posX, posY + 1)?.computeSize() ?: 0
                    size
                } else {
                    size = 0
                    size
                }
            }

            fun reset() {
                computed = false
                size = 0
            }
        }

        private companion object {
            const val MAX_RANGE = 256
            const val MAX_RANGE_SQUARED = MAX_RANGE * MAX_RANGE
        }
    }
}
