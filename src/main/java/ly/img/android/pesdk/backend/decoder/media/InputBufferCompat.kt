package ly.img.android.pesdk.backend.decoder.media

import android.media.MediaCodec
import codec.CodecWrapper
import java.nio.ByteBuffer

/**
 * The input buffers of a codec by index.
 */
class InputBufferCompat(private val codec: MediaCodec) {

    constructor(codec: CodecWrapper) : this(codec.mediaCodec())

    operator fun get(index: Int): ByteBuffer? = codec.getInputBuffer(index)
}
