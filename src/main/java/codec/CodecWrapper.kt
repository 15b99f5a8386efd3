package codec

import android.media.MediaCodec
import android.media.MediaFormat

/**
 * An encoder for [format] (its MIME type picks the codec) that is fed through byte buffers.
 */
class CodecWrapper(private val format: MediaFormat) {

    private val codec: MediaCodec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME)!!).also {
        it.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
    }

    fun format(): MediaFormat = format

    fun mediaCodec(): MediaCodec = codec

    fun start() = codec.start()

    fun stop() = codec.stop()

    fun release() = codec.release()

    fun dequeueInputBuffer(timeoutUs: Long): Int = codec.dequeueInputBuffer(timeoutUs)

    fun queueInputBuffer(index: Int, offset: Int, size: Int, presentationTimeUs: Long, flags: Int) {
        codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags)
    }

    fun dequeueOutputBuffer(info: MediaCodec.BufferInfo, timeoutUs: Long): Int = codec.dequeueOutputBuffer(info, timeoutUs)

    fun releaseOutputBuffer(index: Int, render: Boolean) = codec.releaseOutputBuffer(index, render)

    /**
     * Ends the input: a buffer-fed codec gets an empty buffer flagged as end of stream.
     */
    fun signalEndOfInputStream() {
        val index = codec.dequeueInputBuffer(500000L)
        if (index >= 0) {
            codec.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
        }
    }
}
