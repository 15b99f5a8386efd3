package textures

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils

/**
 * A texture showing one [Bitmap]. The bitmap may be set from any thread; it is uploaded on the GL
 * thread the next time the texture is used, and again after the GL context was released.
 */
open class GlImageTexture : ChunkTexture() {

    private val lock = Any()
    private var bitmap: Bitmap? = null
    private var uploaded: Bitmap? = null

    override val width: Int
        get() = synchronized(lock) { bitmap?.width ?: 0 }

    override val height: Int
        get() = synchronized(lock) { bitmap?.height ?: 0 }

    /**
     * Shows [bitmap] from the next use on. The texture keeps the bitmap for uploads after a context
     * loss, so it must not be recycled while set.
     */
    fun setBitmap(bitmap: Bitmap) {
        synchronized(lock) {
            this.bitmap = bitmap
        }
    }

    override fun onPrepare(isNew: Boolean) {
        synchronized(lock) {
            val current = bitmap ?: return
            if (!isNew && current === uploaded) {
                return
            }
            if (current.isRecycled) {
                throw IllegalStateException("The bitmap of a GlImageTexture was recycled before its upload")
            }
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, current, 0)
            uploaded = current
            updateMipmaps()
        }
    }

    override fun onRelease() {
        synchronized(lock) {
            uploaded = null
        }
        super.onRelease()
    }

    companion object {
        /**
         * A texture with linear filtering that clamps at its edges.
         */
        @JvmStatic
        fun LINEAR(): GlImageTexture {
            return GlImageTexture().apply {
                setParameters(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
            }
        }
    }
}
