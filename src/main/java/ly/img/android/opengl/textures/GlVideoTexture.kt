package ly.img.android.opengl.textures

import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.opengl.GLES11Ext
import android.view.Surface
import app.AppContext
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import programs.GlProgramShapeDraw
import textures.ChunkTexture
import textures.GlTexture
import ly.img.android.pesdk.backend.decoder.VideoSource

/**
 * A texture that shows one frame of a [VideoSource], upright and sized as shown. The frames are
 * decoded by a [MediaCodec] into a [SurfaceTexture] and copied into this texture, on the GL thread.
 * Times are in the source's own time, in nanoseconds.
 */
open class GlVideoTexture : GlTexture() {

    /** The external texture the decoder renders into. */
    private class SurfaceInputTexture : ChunkTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES) {
        override var width: Int = 0
        override var height: Int = 0
    }

    /**
     * The source whose frames are shown, null if none.
     */
    var videoSource: VideoSource? = null
        private set

    private var inputTexture: SurfaceInputTexture? = null
    private var surfaceTexture: SurfaceTexture? = null
    private var surface: Surface? = null
    private var extractor: MediaExtractor? = null
    private var decoder: MediaCodec? = null
    private var inputEnded = false
    private var outputEnded = false
    private var lastFrameTime = -1L
    private var frameShown = false
    private var broken = false
    private var brokenReported = false
    private val bufferInfo = MediaCodec.BufferInfo()

    private val frameLock = ReentrantLock()
    private val frameArrived = frameLock.newCondition()
    private var frameAvailable = false

    private var copyProgram: GlProgramShapeDraw? = null

    /** The crop insets of the decoded frames, in pixels. */
    var insetLeft = 0
        private set
    var insetTop = 0
        private set
    var insetRight = 0
        private set
    var insetBottom = 0
        private set

    /**
     * Shows [source] from now on; the frame of the old source is kept until a new one is decoded.
     */
    fun setVideoSource(source: VideoSource?) {
        if (source != videoSource) {
            releaseDecoder()
            videoSource = source
            broken = false
            brokenReported = false
        }
    }

    /** Forgets the source and frees the decoder. */
    open fun reset() {
        releaseDecoder()
        videoSource = null
        broken = false
        brokenReported = false
    }

    /** True if a frame of the current source is in the texture. */
    fun hasFrame(): Boolean = frameShown

    /**
     * True once after the current source turned out to be unreadable; such a source is not tried
     * again until another one is set.
     */
    fun hasBecomeBroken(): Boolean {
        if (broken && !brokenReported) {
            brokenReported = true
            return true
        }
        return false
    }

    /** True if the source has frames after [timeNs]. */
    fun hasFramesAfter(timeNs: Long): Boolean {
        val duration = videoSource?.fetchFormatInfo()?.durationInNanoseconds ?: return false
        return timeNs < duration
    }

    /**
     * Decodes the frame of [timeNs] into the texture. A time before the last frame, or far after
     * it, starts at the sync frame before it; otherwise the frames in between are decoded. Unless
     * [exact], a start at a sync frame shows that frame at once.
     */
    fun requestFrame(timeNs: Long, exact: Boolean) {
        val source = videoSource ?: return
        if (broken) return
        if (decoder == null && !openDecoder(source)) {
            broken = true
            return
        }
        val extractor = extractor ?: return
        val decoder = decoder ?: return
        try {
            val timeUs = TimeUnit.NANOSECONDS.toMicros(timeNs)
            if (frameShown && timeUs == lastFrameTime) return
            val seeks = timeUs < lastFrameTime || timeUs - lastFrameTime > MAX_DECODE_AHEAD_US || outputEnded
            if (seeks) {
                extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                decoder.flush()
                inputEnded = false
                outputEnded = false
                lastFrameTime = -1L
            }
            var attempts = 0
            while (!outputEnded && attempts++ < MAX_PULLS) {
                if (!inputEnded) {
                    val inputIndex = decoder.dequeueInputBuffer(TIMEOUT_US)
                    if (inputIndex >= 0) {
                        val size = extractor.readSampleData(decoder.getInputBuffer(inputIndex)!!, 0)
                        if (size < 0) {
                            decoder.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            inputEnded = true
                        } else {
                            decoder.queueInputBuffer(inputIndex, 0, size, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                val outputIndex = decoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US)
                if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    readCrop(decoder.outputFormat)
                } else if (outputIndex >= 0) {
                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        outputEnded = true
                    }
                    // At the end of the stream the last frame shown stays.
                    val isWanted = bufferInfo.presentationTimeUs >= timeUs || outputEnded || (seeks && !exact)
                    decoder.releaseOutputBuffer(outputIndex, isWanted && bufferInfo.size > 0)
                    if (isWanted) {
                        lastFrameTime = bufferInfo.presentationTimeUs
                        if (bufferInfo.size > 0) copyFrame()
                        return
                    }
                }
            }
        } catch (e: Exception) {
            // A decoder that fails marks the source as unreadable.
            e.printStackTrace()
            releaseDecoder()
            broken = true
        }
    }

    private fun openDecoder(source: VideoSource): Boolean {
        val uri = source.uri ?: return false
        return try {
            val extractor = MediaExtractor().also {
                this.extractor = it
                it.setDataSource(AppContext.getContext(), uri, null)
            }
            val track = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true
            }
            if (track == null) {
                releaseDecoder()
                return false
            }
            extractor.selectTrack(track)
            val format = extractor.getTrackFormat(track)
            val info = source.fetchFormatInfo()
            val shownSize = info?.rotatedSize
            val input = inputTexture ?: SurfaceInputTexture().also { inputTexture = it }
            val surfaceTexture = SurfaceTexture(input.textureId).also {
                this.surfaceTexture = it
                it.setOnFrameAvailableListener {
                    frameLock.withLock {
                        frameAvailable = true
                        frameArrived.signalAll()
                    }
                }
            }
            val surface = Surface(surfaceTexture).also { this.surface = it }
            // The track format carries the file's rotation, so the decoder renders the frames upright.
            val decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!).also { this.decoder = it }
            decoder.configure(format, surface, null, 0)
            decoder.start()
            if (shownSize != null) {
                setSize(shownSize.width, shownSize.height)
            }
            this.extractor = extractor
            this.surfaceTexture = surfaceTexture
            this.surface = surface
            this.decoder = decoder
            inputEnded = false
            outputEnded = false
            lastFrameTime = -1L
            true
        } catch (e: Exception) {
            e.printStackTrace()
            releaseDecoder()
            false
        }
    }

    private fun readCrop(format: MediaFormat) {
        if (format.containsKey(KEY_CROP_LEFT) && format.containsKey(KEY_CROP_RIGHT) &&
            format.containsKey(KEY_CROP_TOP) && format.containsKey(KEY_CROP_BOTTOM)
        ) {
            val frameWidth = format.getInteger(MediaFormat.KEY_WIDTH)
            val frameHeight = format.getInteger(MediaFormat.KEY_HEIGHT)
            insetLeft = format.getInteger(KEY_CROP_LEFT)
            insetTop = format.getInteger(KEY_CROP_TOP)
            insetRight = (frameWidth - 1 - format.getInteger(KEY_CROP_RIGHT)).coerceAtLeast(0)
            insetBottom = (frameHeight - 1 - format.getInteger(KEY_CROP_BOTTOM)).coerceAtLeast(0)
        }
    }

    /**
     * Waits for the rendered frame to reach the surface texture and copies it into this texture.
     * Like a bitmap, the frame's buffer holds its top row first, so it is copied as it is.
     */
    private fun copyFrame() {
        val surfaceTexture = surfaceTexture ?: return
        val input = inputTexture ?: return
        frameLock.withLock {
            if (!frameAvailable) {
                frameArrived.await(FRAME_WAIT_MS, TimeUnit.MILLISECONDS)
            }
            if (!frameAvailable) return
            frameAvailable = false
        }
        surfaceTexture.updateTexImage()
        input.width = width
        input.height = height
        val program = copyProgram ?: GlProgramShapeDraw().also { copyProgram = it }
        activate(true)
        try {
            program.setTexture(input)
            program.blitToViewPort()
        } finally {
            deactivate()
        }
        frameShown = true
    }

    /** Stops and frees the decoder; [hasFrame] is false until the next frame is decoded. */
    fun releaseDecoder() {
        decoder?.let {
            runCatching { it.stop() }
            it.release()
        }
        decoder = null
        extractor?.release()
        extractor = null
        surface?.release()
        surface = null
        surfaceTexture?.release()
        surfaceTexture = null
        frameShown = false
        lastFrameTime = -1L
    }

    override fun onRelease() {
        releaseDecoder()
        inputTexture?.releaseGlContext()
        super.onRelease()
    }

    private companion object {
        const val TIMEOUT_US = 10_000L
        const val MAX_PULLS = 500
        const val MAX_DECODE_AHEAD_US = 1_000_000L
        const val FRAME_WAIT_MS = 100L
        const val KEY_CROP_LEFT = "crop-left"
        const val KEY_CROP_RIGHT = "crop-right"
        const val KEY_CROP_TOP = "crop-top"
        const val KEY_CROP_BOTTOM = "crop-bottom"
    }
}
