package ly.img.android.opengl.textures

import android.graphics.Bitmap
import android.graphics.Canvas
import android.opengl.GLES20
import android.opengl.GLUtils
import textures.ChunkTexture

/**
 * A texture drawn through an [android.graphics.Canvas], from any thread: [getCanvas] hands out a
 * canvas over a bitmap of the texture size, [release] publishes what was drawn. The published
 * picture is uploaded on the GL thread the next time the texture is used; drawing goes on in a
 * second bitmap meanwhile.
 */
class GlCanvasTexture @JvmOverloads constructor(width: Int = 0, height: Int = 0) : ChunkTexture() {

    private val lock = Any()

    @Volatile
    override var width: Int = width
        private set

    @Volatile
    override var height: Int = height
        private set

    /** The bitmap handed out by [getCanvas]. */
    private var drawing: Bitmap? = null

    /** The last bitmap published by [release]. */
    private var published: Bitmap? = null

    private var isDrawing = false
    private var publishedChanged = false
    private var ready = false

    /**
     * Sets the size of the next picture; until one of that size is published the texture is not
     * [isReady].
     */
    fun setSize(width: Int, height: Int) {
        synchronized(lock) {
            if (width != this.width || height != this.height) {
                this.width = width
                this.height = height
                ready = false
            }
        }
    }

    /**
     * Sets the minifying filter, see [setFilter].
     */
    fun setFiltering(filter: Int) {
        setFilter(filter)
    }

    /**
     * A canvas over a bitmap of the texture size, or null while the size is empty. The bitmap holds
     * an older picture; [release] must follow the drawing.
     */
    fun getCanvas(): Canvas? {
        synchronized(lock) {
            if (width <= 0 || height <= 0) {
                return null
            }
            var bitmap = drawing
            if (bitmap == null || bitmap.width != width || bitmap.height != height) {
                bitmap?.recycle()
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                drawing = bitmap
            }
            isDrawing = true
            return Canvas(bitmap!!)
        }
    }

    /**
     * Publishes what was drawn on the canvas of [getCanvas]. Without a [getCanvas] nothing happens.
     */
    fun release() {
        synchronized(lock) {
            if (!isDrawing) {
                return
            }
            isDrawing = false
            val bitmap = drawing ?: return
            drawing = published
            published = bitmap
            publishedChanged = true
            ready = bitmap.width == width && bitmap.height == height
        }
    }

    /**
     * True once a picture of the current size was published.
     */
    fun isReady(): Boolean {
        synchronized(lock) {
            return ready
        }
    }

    override fun onPrepare(isNew: Boolean) {
        synchronized(lock) {
            val bitmap = published ?: return
            if (isNew || publishedChanged) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
                publishedChanged = false
                updateMipmaps()
            }
        }
    }
}
