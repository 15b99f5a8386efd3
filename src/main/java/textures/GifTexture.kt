package textures

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import android.util.Log
import com.bumptech.glide.gifdecoder.GifDecoder
import com.bumptech.glide.gifdecoder.StandardGifDecoder
import java.io.InputStream

/**
 * A texture showing the frame of an animated GIF at a given time. Frames are decoded one after the
 * other (GIF frames build on the ones before), on the thread that asks for them.
 */
class GifTexture : ChunkTexture() {

    private object FrameAllocator : GifDecoder.BitmapProvider {
        override fun obtain(width: Int, height: Int, config: Bitmap.Config): Bitmap = Bitmap.createBitmap(width, height, config)

        override fun release(bitmap: Bitmap) {
            bitmap.recycle()
        }

        override fun obtainByteArray(size: Int) = ByteArray(size)

        override fun release(bytes: ByteArray) {
        }

        override fun obtainIntArray(size: Int) = IntArray(size)

        override fun release(array: IntArray) {
        }
    }

    private val lock = Any()
    private var decoder: StandardGifDecoder? = null
    private var frameEnds = IntArray(0)
    private var frame: Bitmap? = null
    private var frameIndex = -1
    private var frameChanged = false

    override val width: Int
        get() = synchronized(lock) { decoder?.width ?: 0 }

    override val height: Int
        get() = synchronized(lock) { decoder?.height ?: 0 }

    /**
     * Decodes the GIF from [stream], which is read to its end and closed, and shows its first frame.
     * If the stream holds no GIF, the texture stays empty (0 x 0).
     */
    fun loadGif(stream: InputStream) {
        val bytes = stream.use { it.readBytes() }
        val newDecoder = StandardGifDecoder(FrameAllocator)
        newDecoder.setDefaultBitmapConfig(Bitmap.Config.ARGB_8888)
        val status = newDecoder.read(bytes)
        synchronized(lock) {
            decoder?.clear()
            decoder = null
            frame?.recycle()
            frame = null
            frameIndex = -1
            if ((status != GifDecoder.STATUS_OK && status != GifDecoder.STATUS_PARTIAL_DECODE) || newDecoder.frameCount <= 0) {
                Log.w(TAG, "The stream holds no GIF that can be decoded (status $status)")
                newDecoder.clear()
                return
            }
            decoder = newDecoder
            // The end of each frame on the time line, in milliseconds.
            var time = 0
            frameEnds = IntArray(newDecoder.frameCount) { index ->
                time += maxOf(1, newDecoder.getDelay(index))
                time
            }
            showFrame(0)
        }
    }

    /**
     * Shows the frame at [timeInMs]; the animation repeats after its duration.
     *
     * @param forceUpdate true to upload the frame again even if it is the one shown.
     */
    fun updateFrame(timeInMs: Long, forceUpdate: Boolean) {
        synchronized(lock) {
            if (decoder == null) {
                return
            }
            val duration = frameEnds.last()
            val time = (Math.floorMod(timeInMs, duration.toLong())).toInt()
            var index = 0
            while (frameEnds[index] <= time) {
                index++
            }
            if (index != frameIndex) {
                showFrame(index)
            } else if (forceUpdate) {
                frameChanged = true
            }
        }
    }

    /**
     * Decodes the frames up to [index], from the first one if it lies before the current one.
     */
    private fun showFrame(index: Int) {
        val current = decoder ?: return
        if (index < current.currentFrameIndex) {
            current.resetFrameIndex()
        }
        while (current.currentFrameIndex < index) {
            current.advance()
            val decoded = current.nextFrame ?: continue
            frame?.recycle()
            frame = decoded
        }
        frameIndex = index
        frameChanged = true
    }

    override fun onPrepare(isNew: Boolean) {
        synchronized(lock) {
            val bitmap = frame ?: return
            if (isNew || frameChanged) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
                frameChanged = false
                updateMipmaps()
            }
        }
    }

    companion object {
        private const val TAG = "GifTexture"
    }
}
