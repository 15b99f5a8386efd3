package textures

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils

/**
 * The background-removal mask of a sticker: its alpha is the part of the sticker that is kept. Until
 * a mask is set it shows a placeholder. Bitmaps may be set from any thread; the one shown is
 * uploaded on the GL thread the next time the texture is used, and again after the GL context was
 * released.
 */
class MaskTexture : ChunkTexture() {

    private val lock = Any()
    private var placeholder: Bitmap? = null
    private var mask: Bitmap? = null
    private var uploaded: Bitmap? = null

    private val shown: Bitmap?
        get() = mask ?: placeholder

    override val width: Int
        get() = synchronized(lock) { shown?.width ?: 0 }

    override val height: Int
        get() = synchronized(lock) { shown?.height ?: 0 }

    /**
     * Shows [bitmap] while no mask is set.
     */
    fun setPlaceholder(bitmap: Bitmap) {
        synchronized(lock) {
            placeholder = bitmap
        }
    }

    /**
     * Shows the mask [bitmap] from the next use on. It must not be recycled while set.
     */
    fun setBitmap(bitmap: Bitmap) {
        synchronized(lock) {
            mask = bitmap
        }
    }

    /**
     * @return the number of bitmaps set: 1 for the placeholder alone, 2 once a mask is set too.
     */
    fun layerCount(): Int = synchronized(lock) {
        (if (placeholder != null) 1 else 0) + (if (mask != null) 1 else 0)
    }

    override fun onPrepare(isNew: Boolean) {
        synchronized(lock) {
            val current = shown ?: return
            if (!isNew && current === uploaded) {
                return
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
}
