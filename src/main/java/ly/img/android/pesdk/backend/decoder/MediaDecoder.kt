package ly.img.android.pesdk.backend.decoder

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import app.AppContext
import java.nio.ByteBuffer

/**
 * Reads the first track of [uri] whose MIME type starts with [mimePrefix] ("audio/" or "video/"):
 * either its encoded samples as they are, or decoded to raw data (PCM for sound).
 */
class MediaDecoder(uri: Uri, mimePrefix: String) {

    private val extractor = MediaExtractor().also { it.setDataSource(AppContext.getContext(), uri, null) }

    private val trackIndex: Int = (0 until extractor.trackCount).firstOrNull {
        extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith(mimePrefix) == true
    } ?: -1

    /** True if the source has such a track. */
    val hasTrack: Boolean
        get() = trackIndex >= 0

    private var decoder: MediaCodec? = null
    private var decoderInputEnded = false
    private var decoderOutputEnded = false
    private var lastSampleTimeUs = 0L
    private val decodeInfo = MediaCodec.BufferInfo()

    init {
        if (trackIndex >= 0) {
            extractor.selectTrack(trackIndex)
        }
    }

    /** The format of the track as stored. */
    fun streamingFormat(): MediaFormat = extractor.getTrackFormat(trackIndex)

    /** The format of the decoded data, once the decoder told it; else the stored one. */
    fun rawFormat(): MediaFormat = decoder?.let { runCatching { it.outputFormat }.getOrNull() } ?: streamingFormat()

    /** A buffer large enough for one encoded sample. */
    fun createSampleBuffer(): ByteBuffer {
        val format = streamingFormat()
        val size = if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) else 1024 * 1024
        return ByteBuffer.allocateDirect(size)
    }

    /**
     * Reads the next encoded sample into [buffer]; [info] gets its size, time and key-frame flag, or
     * the end-of-stream flag after the last one.
     */
    fun pullNextSampleData(buffer: ByteBuffer, info: MediaCodec.BufferInfo) {
        buffer.clear()
        val size = extractor.readSampleData(buffer, 0)
        if (size < 0) {
            info.set(0, 0, lastSampleTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
        } else {
            lastSampleTimeUs = extractor.sampleTime
            val flags = if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
            info.set(0, size, lastSampleTimeUs, flags)
            buffer.position(0)
            buffer.limit(size)
            extractor.advance()
        }
    }

    /**
     * Feeds the decoder one sample and hands the next decoded block (if one is ready) to [block].
     *
     * @return false once the decoded stream has ended.
     */
    fun pullNextRawData(block: (MediaCodec.BufferInfo, ByteArray) -> Unit): Boolean {
        if (trackIndex < 0 || decoderOutputEnded) return false
        val codec = decoder ?: MediaCodec.createDecoderByType(streamingFormat().getString(MediaFormat.KEY_MIME)!!).also {
            decoder = it
            it.configure(streamingFormat(), null, null, 0)
            it.start()
        }
        if (!decoderInputEnded) {
            val inputIndex = codec.dequeueInputBuffer(10000L)
            if (inputIndex >= 0) {
                val input = codec.getInputBuffer(inputIndex)!!
                val size = extractor.readSampleData(input, 0)
                if (size < 0) {
                    codec.queueInputBuffer(inputIndex, 0, 0, lastSampleTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                    decoderInputEnded = true
                } else {
                    lastSampleTimeUs = extractor.sampleTime
                    codec.queueInputBuffer(inputIndex, 0, size, lastSampleTimeUs, 0)
                    extractor.advance()
                }
            }
        }
        val outputIndex = codec.dequeueOutputBuffer(decodeInfo, 10000L)
        if (outputIndex >= 0) {
            if (decodeInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                decoderOutputEnded = true
            }
            val output = codec.getOutputBuffer(outputIndex)
            if (output != null && decodeInfo.size > 0) {
                output.position(decodeInfo.offset)
                output.limit(decodeInfo.offset + decodeInfo.size)
                val bytes = ByteArray(decodeInfo.size)
                output.get(bytes)
                block(decodeInfo, bytes)
            }
            codec.releaseOutputBuffer(outputIndex, false)
        }
        return !decoderOutputEnded
    }

    /** Moves to the sync sample at or before [timeUs] and drops what the decoder holds. */
    fun seekTo(timeUs: Long) {
        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        lastSampleTimeUs = timeUs
        decoderInputEnded = false
        decoderOutputEnded = false
        decoder?.flush()
    }

    fun release() {
        decoder?.let {
            runCatching { it.stop() }
            it.release()
        }
        decoder = null
        extractor.release()
    }
}
